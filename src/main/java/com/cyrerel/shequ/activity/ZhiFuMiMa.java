/*
 * Verifies the user by an SMS code before letting them set a payment password. Tapping the code
 * label starts a 60-second countdown and posts the stored mobile to sendcode. Tapping the button
 * posts the typed code to acct/security/payPwd/verifyCode. Both requests run on worker threads and
 * report to handler2 by message number: 1 for the send reply, 2 for the verify reply and 3 for any
 * failure. handler2 then closes the wait dialog on the main thread. When the verify reply has code
 * 1, the screen shows the server's msg, opens SetPayPassActivity and finishes itself.
 */
package com.cyrerel.shequ.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付密码登录界面
 */
public class ZhiFuMiMa extends BaseActivity implements View.OnClickListener {
	private TextView tv_xiaoqu;
	private TextView tv_jiaofei;
	private LinearLayout iv_backs;
	private ImageView iv_jiaofei;
	private TextView tv_dec;
	private EditText et_yanzheng;
	private TextView tv_yanzheng;
	private Button btn_yanzheng;
	private Drawable countdownBackground;
	private Drawable enabledBackground;
	/**
	 * The one countdown built in initView; each code request restarts it, and while it runs onTick
	 * keeps the label unclickable.
	 */
	private TimeCount time;
	/**
	 * Set on the main thread in initWeb2 before the worker starts; the worker reads it as the
	 * verifyCode parameter.
	 */
	private String str_yanzheng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhifumimalogin);
		initView();
	}

	public void initView() {
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		tv_xiaoqu.setText("请先验证身份");
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		tv_jiaofei.setVisibility(View.GONE);
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		iv_backs.setOnClickListener(this);

		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		iv_jiaofei.setVisibility(View.GONE);

		tv_dec = (TextView) findViewById(R.id.tv_dec);
		// substring(7, 11) keeps characters 7 to 10 of the stored mobile, so "13800001234" shows
		// "1234". The stored value must have at least 11 characters or substring throws
		// StringIndexOutOfBoundsException.
		tv_dec.setText(
				"输入尾号"
						+ SharePreferenceUtils.readUser("mobile", this)
								.substring(7, 11) + "接收到的验证码");

		et_yanzheng = (EditText) findViewById(R.id.et_yanzheng);

		tv_yanzheng = (TextView) findViewById(R.id.tv_yanzheng);
		tv_yanzheng.setOnClickListener(this);

		btn_yanzheng = (Button) findViewById(R.id.btn_yanzheng);
		btn_yanzheng.setOnClickListener(this);

		countdownBackground = getResources().getDrawable(R.drawable.selected);
		enabledBackground = getResources().getDrawable(R.drawable.duanxinyanzheng2);

		// 60000 ms in 1000 ms ticks; onTick divides by 1000 with integers, so 42500 ms left shows
		// as 42.
		time = new ZhiFuMiMa.TimeCount(60000, 1000);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backs:
			finish();
			break;
		case R.id.tv_yanzheng:
			// The countdown starts before the request and runs whatever the reply is, so a failed
			// send still locks the label until onFinish.
			time.start();
			initWeb1();
			break;
		case R.id.btn_yanzheng:
			initWeb2();
			break;
		}
	}

	/**
	 * Asks the server to text a code to the stored mobile, off the main thread; a non-null
	 * reply reaches handler2 as message 1, a failure as message 3.
	 */
	public void initWeb1() {

		DailogShow.showWaitDialog(ZhiFuMiMa.this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The sendcode call carries only this one fixed signing header, unlike initWeb2,
				// which takes its headers from HttpUtil.getHeader.
				Header h1 = new BasicHeader("X-GL-Sign",
						"YOUR_X_GL_SIGN");
				Header[] headers = { h1 };
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("mobile", SharePreferenceUtils.readUser("mobile",
						ZhiFuMiMa.this));
				try {
					// The path is appended directly to the base URL string read from preferences.
					String json = HttpUtil.post(SharePreferenceUtils.read(
							"USER_APP_BASE_URL", ZhiFuMiMa.this)
							+ "sendcode", headers, params);
					if (json != null) {
						Message message = handler2.obtainMessage();
						message.what = 1;
						message.obj = json;
						handler2.sendMessage(message);
					} else {
						handler2.sendEmptyMessage(3);
					}
				} catch (ClientProtocolException e) {
					e.printStackTrace();
					handler2.sendEmptyMessage(3);
				} catch (IOException e) {

					e.printStackTrace();
					handler2.sendEmptyMessage(3);
				}

			}
		}).start();
	}

	public void initWeb2() {

		// Trimming makes a whitespace-only entry count as empty, so it gets the toast and no
		// request is sent.
		str_yanzheng = et_yanzheng.getText().toString().trim();
		if (TextUtils.isEmpty(str_yanzheng)) {
			Toast.makeText(ZhiFuMiMa.this, "请先输入验证码", Toast.LENGTH_SHORT).show();
		} else {

			DailogShow.showWaitDialog(this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					Header[] headers = HttpUtil.getHeader(ZhiFuMiMa.this);
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("verifyCode", str_yanzheng);
					try {
						String json = HttpUtil.post(
								SharePreferenceUtils.read("USER_APP_BASE_URL",
										ZhiFuMiMa.this)
										+ "acct/security/payPwd/verifyCode",
								headers, params);
						// A null reply and both caught exceptions all end as message 3, the
						// network-failure toast.
						if (json != null) {
							Message message = handler2.obtainMessage();
							message.what = 2;
							message.obj = json;
							handler2.sendMessage(message);
						} else {
							handler2.sendEmptyMessage(3);
						}
					} catch (ClientProtocolException e) {
						e.printStackTrace();
						handler2.sendEmptyMessage(3);
					} catch (IOException e) {
						e.printStackTrace();
						handler2.sendEmptyMessage(3);
					}
				}
			}).start();
		}

	}

	// 短信验证码计时器
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// Restores the clickable label and its enabled background once the 60 seconds are
			// over.
			tv_yanzheng.setText("获取验证码");
			tv_yanzheng.setClickable(true);
			tv_yanzheng.setBackground(enabledBackground);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Every tick reapplies the countdown background and disables clicks, so the label
			// stays locked for the whole run.
			tv_yanzheng.setBackground(countdownBackground);
			tv_yanzheng.setClickable(false);
			tv_yanzheng.setText("获取验证码(" + millisUntilFinished / 1000 + ")");
		}
	}

	/**
	 * Handles the network replies on the main thread: dismisses the wait
	 * dialog and parses the returned JSON.
	 */
	private Handler handler2 = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			// Runs for every message, failures included, so each shown wait dialog is closed.
			DailogShow.dismissWaitDialog();
			JSONObject jsonObject = null;
			switch (msg.what) {
			case 1:
				// msg.obj is the raw reply string that initWeb1 attached.
				String json = msg.obj.toString();
				try {
					jsonObject = new JSONObject(json);
					// getInt throws JSONException if "code" is missing; the catch below only logs
					// it.
					if (jsonObject.getInt("code") == 1) {
						JSONObject data = jsonObject.getJSONObject("data");
						Map<String, String> maps = new HashMap<String, String>();

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				String json2 = msg.obj.toString();
				try {
					jsonObject = new JSONObject(json2);
					// Code 1 means the server accepted the code; this screen is then replaced by
					// SetPayPassActivity.
					if (jsonObject.getInt("code") == 1) {

						Toast.makeText(ZhiFuMiMa.this,
								jsonObject.getString("msg"), Toast.LENGTH_SHORT)
								.show();
						Intent intent = new Intent(ZhiFuMiMa.this,
								SetPayPassActivity.class);
						startActivity(intent);
						finish();
					} else {
						// Any code other than 1 shows the same wrong-code toast, whatever the
						// server sent.
						Toast.makeText(ZhiFuMiMa.this, "验证码输入错误",
								1000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				break;
			case 3:
				// Shown for a null reply or a network exception from either request.
				Toast.makeText(ZhiFuMiMa.this, "网络连接失败，请稍后重试",
						Toast.LENGTH_SHORT).show();
				break;

			}
		}
	};
}
