/*
 * Identity verification screen that shows the user's verified name and ID number in masked form.
 * Each onStart shows a wait dialog and starts a background post, with an empty parameter map, to
 * acct/security/getUserIdentityVerify under the stored base URL. The thread passes the response to
 * handler2 as what 2, or sends what 0 on a null result or caught exception. handler2 closes the
 * dialog and, when the reply's code is 1, fills the two text views.
 */
package com.cyrerel.shequ.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

public class ShenFenTongGuoActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_xiaoqu;
	private TextView tv_jiaofei;
	private TextView tv_card;
	private TextView tv_name;
	private LinearLayout iv_backs;
	private ImageView iv_jiaofei;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shenfenyanzhengtongguo);
		initView();
	}
	

	@Override
	protected void onStart() {
		super.onStart();
		// Placed in onStart rather than onCreate, so the data is fetched again each time the
		// screen returns to view, for example after a screen opened on top of it closes.
		initWeb2();
	}


	public void initView(){
		tv_xiaoqu =(TextView) findViewById(R.id.tv_xiaoqu);
		tv_xiaoqu.setText("身份验证");
		tv_jiaofei =(TextView) findViewById(R.id.tv_jiaofei);
		tv_jiaofei.setVisibility(View.GONE);
		iv_backs =(LinearLayout) findViewById(R.id.iv_backs);
		iv_jiaofei =(ImageView) findViewById(R.id.iv_jiaofei);
		iv_jiaofei.setVisibility(View.GONE);
		iv_backs.setOnClickListener(this);
		
		tv_card =(TextView) findViewById(R.id.tv_card);
		tv_name =(TextView) findViewById(R.id.tv_name);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backs:
			finish();
			break;
	
		default:
			break;
		}
	}
	
	// 获取身份信息
	public void initWeb2(){
		DailogShow.showWaitDialog(this);
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				Header[] headers = HttpUtil.getHeader(ShenFenTongGuoActivity.this);
				Map<String, Object> params = new HashMap<String, Object>();
				
				try {
					String result = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL", ShenFenTongGuoActivity.this)+"acct/security/getUserIdentityVerify", headers,params);
					if (result != null) {
						Message message = handler2.obtainMessage();
						message.what = 2;// 成功
						message.obj = result;
						handler2.sendMessage(message);
					} else {
						handler2.sendEmptyMessage(0);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler2.sendEmptyMessage(0);
				} catch (IOException e) {
					e.printStackTrace();
					handler2.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	private Handler handler2 =new Handler(){
		public void dispatchMessage(android.os.Message msg) {
			// Every message closes the dialog; what 0 has no branch of its own and only ends the
			// wait, with no toast.
			DailogShow.dismissWaitDialog();
			JSONObject json;
			switch (msg.what) {
			case 2:// 进行了网络请求,对服务器数据进行处理
				String res = msg.obj.toString();
				try {
					json = new JSONObject(res);
					
					if (json.getInt("code") == 1) {
						// The name is shown as "*" plus everything after its first character, so
						// "ABC" becomes "*BC".
						JSONObject data =json.getJSONObject("data");
						// 姓名与身份证号脱敏显示
						tv_name.setText("*"+data.getString("name").substring(1, data.getString("name").length()));
						// The ID keeps its first and last characters with sixteen stars between,
						// so any ID of two or more characters prints as eighteen characters, e.g.
						// "1234" becomes "1****************4".
						tv_card.setText(data.getString("idnumber").substring(0, 1)+"****************"+data.getString("idnumber").substring(data.getString("idnumber").length()-1, data.getString("idnumber").length()));
					
						Map<String, String> userMap =new HashMap<String, String>();
						userMap.put("userName", data.getString("name"));
					}
					
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			
			default:
				break;
			}
		};
	};
}
