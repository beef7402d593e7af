/*
 * Binds a new mobile number to the signed-in account in two steps, each a POST from a worker
 * thread whose reply comes back through one shared handler. Tapping the code button checks for an
 * 11-character number, starts a 60-second countdown that keeps the button unclickable, and
 * requests a code from sendcode; a code-1 reply stores data.verifyCode in the user preferences.
 * Tapping the bind button compares the typed code with that stored value and only then posts
 * newMobile and userCode to acct/security/bindMobile. On a code-1 reply the returned userSession
 * fields are saved as the user's profile and the screen closes. Handler what values are 0 for the
 * code reply, 1 for the bind reply and 2 for a network exception.
 */
package com.cyrerel.shequ.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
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
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定手机号
 */
public class BangDingPhoneActivity extends BaseActivity implements View.OnClickListener {
	private Button get_yanzheng,login_btn;
	private RelativeLayout bangding_return;
	private EditText edit_phone,edit_yanzheng;
	/**
	 * phone is reread from the input on every click, before the switch, so it reflects the latest
	 * tap, and the worker threads read it when they build their requests.
	 */
	private String phone,yanzheng;
	/**
	 * Swapped onto the code button by TimeCount: countdownBackground on each tick,
	 * enabledBackground when the countdown ends.
	 */
	private Drawable countdownBackground;
	private Drawable enabledBackground;
	private TimeCount time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bangding_phone);
		initView();
		edit_yanzheng.clearFocus();
	}

	public void initView(){
		login_btn = (Button) findViewById(R.id.login_btn);
		get_yanzheng = (Button) findViewById(R.id.get_yanzheng);
		edit_phone = (EditText) findViewById(R.id.edit_phone);
		edit_yanzheng = (EditText) findViewById(R.id.edit_yanzheng);
		bangding_return = (RelativeLayout) findViewById(R.id.bangding_return);
		login_btn.setOnClickListener(this);
		get_yanzheng.setOnClickListener(this);
		bangding_return.setOnClickListener(this);
		countdownBackground = getResources().getDrawable(R.drawable.selected);
		enabledBackground = getResources().getDrawable(R.drawable.unselect);
		// One timer serves every request: 60000 ms in total with a tick every 1000 ms, so the
		// label counts down the seconds left from about 60.
		time = new TimeCount(60000, 1000);// 构造CountDownTimer对象
	}

	@Override
	public void onClick(View arg0) {
		phone = edit_phone.getText().toString().trim();
		switch (arg0.getId()) {
		case R.id.get_yanzheng:
			if(TextUtils.isEmpty(phone)){
				Toast.makeText(BangDingPhoneActivity.this, "请输入手机号！", 0).show();
			}else if(phone.length()!=11){
				Toast.makeText(BangDingPhoneActivity.this, "输入手机号有误！", 0).show();
			}else{
				// The countdown starts before the request is sent and runs whatever the request's
				// outcome is.
				time.start();// 开始计时
				initWeb();
			}
			break;
		case R.id.login_btn:
			// Only emptiness is checked here; initWeb1 does the code check.
			if(TextUtils.isEmpty(phone)){
				Toast.makeText(BangDingPhoneActivity.this, "请输入手机号！", 0).show();
			}else{
				initWeb1();
			}
			break;

		case R.id.bangding_return:
			BangDingPhoneActivity.this.finish();
			break;
		}
	}
	/**
	 * 获取验证码
	 */
	public void initWeb(){
		DailogShow.showWaitDialog(BangDingPhoneActivity.this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The code request sends a single fixed X-GL-Sign header instead of the headers
				// from HttpUtil.getHeader that the bind request uses.
				Header[] header = {new BasicHeader("X-GL-Sign", "YOUR_SIGN_KEY")};
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("mobile", phone);
				try {
					String post = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL", BangDingPhoneActivity.this)+"sendcode", header, map);
					if(post!=null){
						Message message = handler.obtainMessage();
						message.what = 0;
						message.obj = post;
						handler.sendMessage(message);
					}

				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(2);
				}
			}
		}).start();
	}
	/**
	 * Created on the main thread during construction, so the replies from both worker threads are
	 * handled there; the wait dialog is dismissed first for every message.
	 */
	Handler handler = new Handler(){
		public void dispatchMessage(android.os.Message msg) {
			DailogShow.dismissWaitDialog();
			String s = null;
			switch (msg.what) {
			case 0:
				s = msg.obj.toString();
				try {
					JSONObject object = new JSONObject(s);
					// On success only the code is kept, saved under verifyCode through saveUser so
					// initWeb1 can compare against it; no toast is shown for this reply.
					if(object.getInt("code")==1){
						JSONObject object2 = object.getJSONObject("data");
						Map<String, String> map = new HashMap<String, String>();
						map.put("verifyCode", object2.getString("verifyCode"));//验证码
						SharePreferenceUtils.saveUser(map, BangDingPhoneActivity.this);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				s = msg.obj.toString();
				try {
					JSONObject object = new JSONObject(s);
					Toast.makeText(BangDingPhoneActivity.this, object.getString("msg"), 0).show();
					if(object.getInt("code")==1){
						// The session object sits at data.userSession; every listed key has to be
						// present, since getString throws on a missing one and the catch then
						// skips both the save and the finish.
						JSONObject object1 = object.getJSONObject("data").getJSONObject("userSession");
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", object1.getString("id"));//用户id
						map.put("nickName", object1.getString("nickName"));//昵称	
						map.put("mobile", object1.getString("mobile"));//手机号
						map.put("sex", object1.getString("sex"));//性别
						map.put("birthday", object1.getString("birthday"));//生日
						map.put("token", object1.getString("token"));//token
						map.put("userName", object1.getString("userName"));//真实姓名
						map.put("communityName", object1.getString("communityName"));//小区名字
						map.put("portraitUrl", object1.getString("portraitUrl"));//头像
						map.put("serviceCommunityId", object1.getString("serviceCommunityId"));//小区id
						map.put("detailAddress", object1.getString("detailAddress"));//详细地址
						// Saved through saveUser, the same store that holds verifyCode.
						SharePreferenceUtils.saveUser(map, BangDingPhoneActivity.this);
						BangDingPhoneActivity.this.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				Toast.makeText(BangDingPhoneActivity.this, "网络连接失败！", 0).show();
				break;
			}
		};
	};
	/**
	 * 绑定手机号
	 */
	public void initWeb1(){
		yanzheng = edit_yanzheng.getText().toString().trim();
		// The typed code must equal the one saved from the last sendcode reply; for example, with
		// 1234 stored, typing 1243 shows the error and sends nothing.
		if(TextUtils.isEmpty(yanzheng)||!(yanzheng.equals(SharePreferenceUtils.readUser("verifyCode", BangDingPhoneActivity.this)))){
			Toast.makeText(BangDingPhoneActivity.this, "请正确输入验证码！", 1000).show();
		}else{
			DailogShow.showWaitDialog(BangDingPhoneActivity.this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					Header[] header = HttpUtil.getHeader(BangDingPhoneActivity.this);
					Map<String, Object> map = new HashMap<String, Object>();
					// Both the number and the typed code go to the server, and the code field of
					// its reply decides whether the profile is replaced.
					map.put("newMobile", phone);
					map.put("userCode", yanzheng);
					try {
						String post = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL", BangDingPhoneActivity.this)+"acct/security/bindMobile", header, map);
						if(post!=null){
							Message message = handler.obtainMessage();
							message.what = 1;
							message.obj = post;
							handler.sendMessage(message);
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(2);
					} catch (IOException e) {
						e.printStackTrace();
						handler.sendEmptyMessage(2);
					}
				}
			}).start();
		}
	}

	/**
	 * Drives the code button: each tick makes it unclickable and shows the whole seconds left, and
	 * finishing restores its label, clickability and background. It uses the outer activity's
	 * fields, so it must only run after initView.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			get_yanzheng.setText("获取验证码");
			get_yanzheng.setClickable(true);
			get_yanzheng.setBackground(enabledBackground);
		}

		@Override
		public void onTick(long millisUntilFinished){// 计时过程显示
			get_yanzheng.setBackground(countdownBackground);
			get_yanzheng.setClickable(false);
			// Integer division truncates, so 45999 ms left shows 45.
			get_yanzheng.setText("获取验证码("+millisUntilFinished /1000+")");
		}
	}
}
