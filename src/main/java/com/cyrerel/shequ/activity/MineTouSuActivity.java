/*
 * Loads the signed-in user's complaint records and shows them in a list, where tapping a row opens
 * a detail screen. onCreate binds the header and the list, then starts a background POST. The
 * POST's reply goes to handler on the main thread, which parses the JSON into MineTouSuBean items
 * in list. If nothing was parsed, the handler swaps in the empty-state layout, and it always
 * attaches a MineTouSuAdapter over that same list. List positions therefore match list indexes,
 * which onItemClick relies on to pick the record id.
 */
package com.cyrerel.shequ.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.adapter.MineTouSuAdapter;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.bean.MineTouSuBean;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.SharePreferenceUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineTouSuActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	 private LinearLayout iv_backs;
	 private TextView tv_jiaofei,tv_xiaoqu;
	 private ImageView iv_jiaofei;
	 private RelativeLayout re_tousu;
	 private ListView tousu_jilu_listview;
	 private MineTouSuBean bean;
	 private List<MineTouSuBean> list = new ArrayList<MineTouSuBean>();
	 private MineTouSuAdapter adapter;
	 /**
	  * Created as a field while the activity is constructed on the main thread, so it runs on the
	  * main looper and may touch views. Overriding dispatchMessage handles every message,
	  * including what 1 from failures; that value has no case, so it only dismisses the wait
	  * dialog.
	  */
	 Handler handler = new Handler(){
		 public void dispatchMessage(Message msg) {
		 	DailogShow.dismissWaitDialog();
		 	switch(msg.what){
		 	case 0://获取投诉列表
		 		String json = msg.obj.toString();
		 		getTouSuList(json);
		 		// An empty list covers both a reply with no records and one whose code was not 1
		 		// or that failed to parse. The adapter is still set on the now hidden list.
		 		if(list.size()==0){
		 			initViews();
		 		}
		 		adapter = new MineTouSuAdapter(MineTouSuActivity.this,list);
		 		tousu_jilu_listview.setAdapter(adapter);
		 		break;
		 		
		 		}
		 	}
	 };
	   
	 
	 
	 @Override
	 protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 setContentView(R.layout.mine_tousu);
		 init();
		 initWebGetTouSuMsg();
		 }
	
	 
	 private void init(){
		 re_tousu = (RelativeLayout) findViewById(R.id.re_tousu);
		 // The empty-state layout starts hidden and is only shown by initViews.
		 re_tousu.setVisibility(View.GONE);
		 tousu_jilu_listview = (ListView) findViewById(R.id.tousu_jilu_listview);
		 tv_jiaofei = (TextView) this.findViewById(R.id.tv_jiaofei);
		 tv_xiaoqu = (TextView) this.findViewById(R.id.tv_xiaoqu);
		 iv_backs = (LinearLayout) this.findViewById(R.id.iv_backs);
		 iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		 tv_jiaofei.setVisibility(View.GONE);
		 tv_xiaoqu.setText("投诉记录");
		 iv_backs.setOnClickListener(this);
		 iv_jiaofei.setOnClickListener(this);
		 tousu_jilu_listview.setOnItemClickListener(this);
	 }
	   
	 @Override
	 public void onClick(View v) {
		 switch (v.getId()) {
		 case R.id.iv_backs:
		 this.finish();
		 break;
		 case R.id.iv_jiaofei:
		 startActivity(new Intent(MineTouSuActivity.this,PublicMessageActivity.class));
		 break;
		 }
		}
	  
	 /**
	  * Sends an empty parameter map with the headers HttpUtil.getHeader returns. The network call
	  * runs off the main thread, and each outcome reaches handler, which closes the wait dialog
	  * opened here.
	  */
	 private void initWebGetTouSuMsg(){
		 	DailogShow.showWaitDialog(this);
		   new Thread(new Runnable() {
		   	
		   	@Override
		   	public void run() {
		   	Header[] headers = HttpUtil.getHeader(MineTouSuActivity.this);
		   	Map<String, Object> params = new HashMap<String, Object>();
		   	try {
		   	String result = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL",MineTouSuActivity.this) + "mycenter/myComplaint",headers,params);
		   	if (result != null) {
		   	Message msg = handler.obtainMessage();
		   	msg.what = 0;
		   	msg.obj = result;
		   	handler.sendMessage(msg);
		   	} else {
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
	 
	 /**
	  * Only reads data.data when the top-level code is 1. Items are appended to list without
	  * clearing it. If an element lacks one of the five keys, getString throws, the loop stops and
	  * earlier items remain; with three items where the second has no title, list ends with one
	  * bean.
	  */
	 private void getTouSuList(String json) {
			try {
				JSONObject object = new JSONObject(json);
				int code = object.getInt("code");
				if(code == 1){
					JSONObject obj1 = object.getJSONObject("data");
					JSONArray array = obj1.getJSONArray("data");
					for(int i = 0;i < array.length();i++){
						// A fresh bean per element, so each entry added to list is a distinct
						// object even though the field is reused.
						bean = new MineTouSuBean();
						JSONObject obj2 = array.getJSONObject(i);
						String id = obj2.getString("propertyComplaintId");
						bean.setId(id);
						
						String str_title = obj2.getString("title");
						bean.setTousu_text_title(str_title);
						
						String userPortraitUrl = obj2.getString("userPortraitUrl");
						bean.setImage(userPortraitUrl);
						
						String createTime = obj2.getString("createTime");
						bean.setTousu_riqi(createTime);
						
						String str_plainText = obj2.getString("shortDesc");
						bean.setTousu_msg(str_plainText);
						list.add(bean);
						
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}

	 /**
	  * i is the tapped row position, which is also the index into list because the adapter was
	  * built from it; the complaint id travels as the "id" extra.
	  */
	 public void onItemClick(AdapterView<?> parent, View view, int i,long id) {
		 Intent intent = new Intent(MineTouSuActivity.this,TouSuXiangQingActivity.class);
		 intent.putExtra("id", list.get(i).getId());
		 startActivity(intent);
		}
	 
	 /**
	  * Replaces the list with the empty-state view.
	  */
	 private void initViews(){
			re_tousu.setVisibility(View.VISIBLE); 
			tousu_jilu_listview.setVisibility(View.GONE);
			
		}
}
