/*
 * Account balance screen. onStart requests mycenter/getAcct on a worker thread. handler2 formats
 * the returned available balance to two decimals, shows it with a currency sign and saves it under
 * "yue" with SharePreferenceUtils.save. The title-bar text and the buttons open the balance
 * detail, recharge, withdrawal and message screens.
 */
package com.cyrerel.shequ.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.SharePreferenceUtils;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class ZhangHuYuE extends BaseActivity implements View.OnClickListener {

	private LinearLayout iv_backs;
	private TextView tv_xiaoqu;
	private TextView tv_jiaofei;
	private ImageView iv_jiaofei;
	/**
	 * Shared by the detail and recharge clicks; each click replaces it with a new intent.
	 */
	private Intent intent;
	private TextView tv_money;
	private Button btn_chongzhi;
	private Button btn_tixian;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhanghuyue);
		initView();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so the balance refreshes after returning from recharge or
		// withdrawal.
		initWeb1();
	}
	
	public void initView(){
		tv_xiaoqu =(TextView) findViewById(R.id.tv_xiaoqu);
		tv_xiaoqu.setText("账户余额");
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		tv_jiaofei.setText("余额明细");
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		iv_backs.setOnClickListener(this);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		iv_jiaofei.setOnClickListener(this);
		tv_money = (TextView) findViewById(R.id.tv_money);
		btn_chongzhi = (Button) findViewById(R.id.btn_chongzhi);
		btn_tixian = (Button) findViewById(R.id.btn_tixian);
		btn_chongzhi.setOnClickListener(this);
		btn_tixian.setOnClickListener(this);
		// The title-bar text is relabelled and made clickable, and it opens YuEMingXi.
		tv_jiaofei.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backs:
			finish();
			break;
		case R.id.tv_jiaofei:
			intent = new Intent(this,YuEMingXi.class);
			startActivity(intent);
			break;
		case R.id.iv_jiaofei:
			Intent intent2 = new Intent(this, PublicMessageActivity.class);
			startActivity(intent2);
			break;
		case R.id.btn_chongzhi:
			intent = new Intent(this,ChongZhi.class);
			startActivity(intent);
			break;
		case R.id.btn_tixian:
			Intent in = new Intent(this,TiXianActivity.class);
			startActivity(in);
			break;
		default:
			break;
		}
	}
	
	private Handler handler2 = new Handler() {
		@SuppressWarnings("unchecked")
		public void dispatchMessage(Message msg) {
			DailogShow.dismissWaitDialog();
			switch (msg.what) {
			case 1:
				String responseData = msg.obj.toString();
				try {
					JSONObject json = new JSONObject(responseData);
					int code = json.getInt("code");
					if(code == 1){
						JSONObject json1 = json.getJSONObject("data");
						Map<String, String> map = new HashMap<String, String>();
						// "#0.00" always gives two decimals and at least one integer digit, so
						// "12.5" shows as "12.50" and ".5" as "0.50".
						DecimalFormat df = new DecimalFormat("#0.00");
						map.put("yue", df.format(Double.parseDouble(json1.getString("avlBal"))));
						tv_money.setText("￥"+df.format(Double.parseDouble(json1.getString("avlBal"))));
						// The balance is saved only when code is 1; other codes leave both the
						// label and the saved value unchanged.
						SharePreferenceUtils.save(map, ZhangHuYuE.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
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

				Header[] headers = HttpUtil.getHeader(ZhangHuYuE.this);
				Map<String, Object> mapValue = new HashMap<String, Object>();

				try {
					String url = SharePreferenceUtils.read("USER_APP_BASE_URL", ZhangHuYuE.this)+"mycenter/getAcct";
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
					// What 0 has no case in handler2, so a failed request only closes the wait
					// dialog.
					handler2.sendEmptyMessage(0);
				} catch (IOException e) {
					e.printStackTrace();
					handler2.sendEmptyMessage(0);
				}
			}
		});
		thread.start();
	}
	
	
}
