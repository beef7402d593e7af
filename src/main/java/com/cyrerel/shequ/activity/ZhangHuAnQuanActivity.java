/*
 * Account security screen showing a masked phone number, the identity check state and the payment
 * password state. onStart posts to acct/security/refreshUserInfo on a worker thread. handler2
 * copies the returned user fields into map, saves them with SharePreferenceUtils.saveUser, and
 * then sets the labels from the saved isCertification and isSetPayPwd values. onClick reads the
 * same saved flags to choose which screen to open for identity and for the payment password. The
 * back key opens ZhangHuGuanLiActivity and then finishes.
 */
package com.cyrerel.shequ.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.JSONCatch;
import com.cyrerel.shequ.utils.SharePreferenceUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhangHuAnQuanActivity extends BaseActivity implements View.OnClickListener{
 
	private LinearLayout iv_backs;
	private TextView tv_xiaoqu;
	private TextView tv_jiaofei;
	private ImageView iv_jiaofei;
	private LinearLayout ll_shouji;
	private LinearLayout ll_shenfen;
	private LinearLayout ll_zhifu;
	private Intent intent;
	private TextView tv_shouji;
	private TextView tv_shenfen;
	private TextView tv_zhifu;
	private TextView tv_anquan;
	/**
	 * Kept across replies; each successful reply overwrites the same keys before the whole map is
	 * saved.
	 */
	private HashMap<String, String> map = new HashMap<String, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhanghuanquan);
		initView();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		initWeb1();
		// The phone label is filled from the saved value right away, before the refresh reply
		// arrives.
		String mobile = SharePreferenceUtils.readUser("mobile", this);
		// Keeps characters 0–2 and 7–10 and masks the middle, so "12345678901" shows as
		// "123****8901". A number shorter than 11 characters makes substring throw.
		String str_mobile = mobile.substring(0,3);
		String suffixMobile = mobile.substring(7, 11);
		tv_shouji.setText(str_mobile+"****"+suffixMobile);
	}
	
	public void initView(){
		tv_xiaoqu =(TextView) findViewById(R.id.tv_xiaoqu);
		tv_xiaoqu.setText("账户安全");
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		tv_jiaofei.setVisibility(View.GONE);
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		iv_backs.setOnClickListener(this);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		iv_jiaofei.setOnClickListener(this);
		ll_shouji = (LinearLayout) findViewById(R.id.ll_shouji);
		ll_shenfen = (LinearLayout) findViewById(R.id.ll_shenfen);
		ll_zhifu = (LinearLayout) findViewById(R.id.ll_zhifu);
		ll_shouji.setOnClickListener(this);
		ll_shenfen.setOnClickListener(this);
		ll_zhifu.setOnClickListener(this);
		tv_shouji = (TextView) findViewById(R.id.tv_shouji);
		tv_shenfen = (TextView) findViewById(R.id.tv_shenfen);
		tv_zhifu = (TextView) findViewById(R.id.tv_zhifu);
		tv_anquan = (TextView) findViewById(R.id.tv_anquan);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backs:
			finish();
			break;
		case R.id.iv_jiaofei:
			Intent intent2 = new Intent(this, PublicMessageActivity.class);
			startActivity(intent2);
			break;
		case R.id.ll_shouji:
			intent = new Intent(this,BangDingPhoneActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_shenfen:
			// "0" means not verified and opens Personation. Any other saved value, null included,
			// opens ShenFenTongGuoActivity.
			if("0".equals(SharePreferenceUtils.readUser("isCertification", this))){
				intent =new Intent(this,Personation.class);
				startActivity(intent);
			}else{
				intent =new Intent(this,ShenFenTongGuoActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.ll_zhifu:
			// "0" means no payment password yet and opens SetPayPassActivity; any other value
			// opens PayPasswordActivity.
			if("0".equals(SharePreferenceUtils.readUser("isSetPayPwd", this))){
				intent = new Intent(this,SetPayPassActivity.class);
				startActivity(intent);
			}else{
				intent = new Intent(this,PayPasswordActivity.class);
				startActivity(intent);
			}
			break;
		default:
			break;
		}
	}
	
	private Handler handler2 = new Handler() {
		@SuppressWarnings("unchecked")
		public void dispatchMessage(Message msg) {
			// Runs for every what, including 0, which has no case, so a failed request only closes
			// the dialog.
			DailogShow.dismissWaitDialog();
			switch (msg.what) {
			case 1:
				String responseData = msg.obj.toString();
				try {
					JSONObject json = new JSONObject(responseData);
					int code = json.getInt("code");
					if(code == 1){
						JSONObject json1 = json.getJSONObject("data");
						map.put("id", json1.getString("id"));
						map.put("mobile", json1.getString("mobile"));
						map.put("nickName", json1.getString("nickName"));
						map.put("sex", json1.getString("sex"));
						map.put("birthday", json1.getString("birthday"));
						map.put("token", json1.getString("token"));
						map.put("clientId", json1.getString("clientId"));
						map.put("clientUniqueId", json1.getString("clientUniqueId"));
						map.put("userName", json1.getString("userName"));
						map.put("clientOs", json1.getString("clientOs"));
						map.put("serviceCommunityId", json1.getString("serviceCommunityId"));
						map.put("communityName", json1.getString("communityName"));
						map.put("areaFullName", json1.getString("areaFullName"));
						map.put("detailAddress", json1.getString("detailAddress"));
						map.put("portraitUrl", json1.getString("portraitUrl"));
						map.put("isCertification", json1.getInt("isCertification")+"");
						map.put("isSetPayPwd", json1.getInt("isSetPayPwd")+"");
						// optString falls back to the JSONCatch value when the key is absent; that
						// fallback is computed on every reply.
						map.put("serviceCommunityTel", json1.optString("serviceCommunityTel", JSONCatch.parseInt("serviceCommunityTel", json1)+""));
						// Reached only if every getString and getInt above succeeds. A missing
						// field throws first, so nothing is saved.
						SharePreferenceUtils.saveUser(map, ZhangHuAnQuanActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The labels read preferences rather than the reply, so they show the last saved
				// flags even when parsing failed.
				if(!"0".equals(SharePreferenceUtils.readUser("isCertification", ZhangHuAnQuanActivity.this))){
					tv_shenfen.setText("已认证");
				}else{
					tv_shenfen.setText("未认证");
				}
				if(!"0".equals(SharePreferenceUtils.readUser("isSetPayPwd", ZhangHuAnQuanActivity.this))){
					tv_anquan.setVisibility(View.VISIBLE);
					tv_zhifu.setText("高");
				}else{
					tv_anquan.setVisibility(View.GONE);
					tv_zhifu.setText("未设置");
				}
				break;
			}
		};
	};
	
	/**
	 * 网络请求
	 */
	public void initWeb1() {
		DailogShow.showWaitDialog(this);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {

				Header[] headers = HttpUtil.getHeader(ZhangHuAnQuanActivity.this);
				// No body parameters are sent; the request carries only the headers.
				Map<String, Object> mapValue = new HashMap<String, Object>();

				try {
					String url = SharePreferenceUtils.read("USER_APP_BASE_URL", ZhangHuAnQuanActivity.this)+"acct/security/refreshUserInfo";
					// 发送请求
					String result = HttpUtil.post(url, headers, mapValue);
					// A null result posts no message, so handler2 does not run for it.
					if (result != null) {
						Message msg = handler2.obtainMessage();
						msg.what = 1;
						msg.obj = result;
						handler2.sendMessage(msg);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler2.sendEmptyMessage(0);
				} catch (IOException e) {
					e.printStackTrace();
					handler2.sendEmptyMessage(0);
				}
			}
		});
		thread.start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false for every key without calling super, and back opens the account management
		// screen before finishing.
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			intent = new Intent(this,ZhangHuGuanLiActivity.class);
			startActivity(intent);
			finish();
		}
		return false;
	}
	
}
