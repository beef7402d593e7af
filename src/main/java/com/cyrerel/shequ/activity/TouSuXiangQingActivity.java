/*
 * Loads and parses the details of one property complaint. Its id comes from the intent extra "id".
 * onCreate binds the header and detail views, then calls initWebMsg once, which posts the id to
 * the complaint-detail endpoint on a worker thread. handler runs on the main thread, closes the
 * wait dialog, and on code 1 reads the title, portrait URL, creation time and description fields
 * from "data". A null response or network error shows a failure toast.
 */
package com.cyrerel.shequ.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.SharePreferenceUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物业投诉详情
 *
 */
public class TouSuXiangQingActivity extends BaseActivity implements View.OnClickListener {

	//返回
	private LinearLayout iv_backs;
	
	//顶部文字
	private TextView tv_xiaoqu;
	private TextView tv_jiaofei;
	private ImageView iv_jiaofei;
	
	//投诉人图片
	private ImageView huzhu_image;
	//调解图片
	private ImageView guanli_image;
	//投诉人调解结论描述
	private TextView huzhu_text_title;
	//投诉人调解结论修改日期
	private TextView huzhu_riqi;
	//投诉人调解结论修改时间
	private TextView huzhu_time;
	//调解方结论描述
	private TextView guanli_text_title;
	//调解方结论修改日期
	private TextView guanli_riqi;
	//调解方结论修改时间
	private TextView guanli_time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tousu_xiangqing);
		
		init();
		// Called only from onCreate, so the details are fetched once per creation, not on each
		// return to the screen.
		initWebMsg();
	}
	
	//初始化
	private void init(){
		
		tv_xiaoqu = (TextView)findViewById(R.id.tv_xiaoqu);
		tv_xiaoqu.setText("投诉详情");
		tv_jiaofei = (TextView)findViewById(R.id.tv_jiaofei);
		// The header's text action is hidden; the icon stays clickable and opens
		// PublicMessageActivity.
		tv_jiaofei.setVisibility(View.GONE);
		iv_backs = (LinearLayout)findViewById(R.id.iv_backs);
		iv_jiaofei = (ImageView)findViewById(R.id.iv_jiaofei);
		
		//图片
		huzhu_image = (ImageView)findViewById(R.id.huzhu_image);
		guanli_image = (ImageView)findViewById(R.id.guanli_image);
		
		//文字
		huzhu_text_title = (TextView)findViewById(R.id.huzhu_text_title);
		huzhu_riqi = (TextView)findViewById(R.id.huzhu_riqi);
		huzhu_time = (TextView)findViewById(R.id.huzhu_time);
		guanli_text_title = (TextView)findViewById(R.id.guanli_text_title);
		guanli_riqi = (TextView)findViewById(R.id.guanli_riqi);
		guanli_time = (TextView)findViewById(R.id.guanli_time);
		
		iv_backs.setOnClickListener(this);
		iv_jiaofei.setOnClickListener(this);
		
	}
	
	//点击事件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backs:
			TouSuXiangQingActivity.this.finish();
			break;
		case R.id.iv_jiaofei:
			Intent intent = new Intent(TouSuXiangQingActivity.this,PublicMessageActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}
	}
	
	//获取信息
	private void initWebMsg(){
		DailogShow.showWaitDialog(TouSuXiangQingActivity.this);
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Header[] headers = HttpUtil.getHeader(TouSuXiangQingActivity.this);
				Map<String, Object> params = new HashMap<String, Object>();
				// getIntent() is read on the worker thread, and the "id" extra is sent as
				// propertyComplaintId.
				params.put("propertyComplaintId", getIntent().getStringExtra("id"));
				try {
					String res = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL", TouSuXiangQingActivity.this)+"mycenter/complaintDetail", headers, params);
					if(res!=null){
						Message msg = handler.obtainMessage();
						msg.what = 0;
						msg.obj = res;
						handler.sendMessage(msg);
					}else{
						// A null response is handled like a network error, so the wait dialog is
						// always closed by a what 0 or what 1 message.
						handler.sendEmptyMessage(1);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}
	
	//处理数据
	Handler handler = new Handler(){
		// Closes the wait dialog before the switch. A reply with a code other than 1 shows
		// nothing, and a JSONException is only logged.
		public void dispatchMessage(Message msg) {
			DailogShow.dismissWaitDialog();
			switch(msg.what){
			case 0:
				String string = msg.obj.toString();
				try {
					JSONObject json = new JSONObject(string);
					int code = json.getInt("code");
					if(code==1){
						// Every key must be present; getString throws on the first missing one,
						// and the remaining fields are skipped.
						JSONObject json1 = json.getJSONObject("data");
						String huzhuTitle = json1.getString("title");
						String huzhuUrl = json1.getString("userPortraitUrl");
						String huzhuTime = json1.getString("createTime");
						String huzhuJiaofang = json1.getString("shortDesc");
						String huzhuResult = json1.getString("detailDesc");
						String guanlijiafang = json1.getString("processDesc");
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				break;
			case 1:
				Toast.makeText(TouSuXiangQingActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
}
