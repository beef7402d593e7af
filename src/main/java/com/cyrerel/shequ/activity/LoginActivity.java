/*
 * Checks that the phone and password are filled in, then posts them to the login endpoint on a
 * worker thread, and handler acts on the reply on the main thread. A reply with code 1 stores the
 * user through ParseUser, sets the stored login flag to "true" and opens a new MainActivity. Any
 * other code shows the server's msg. handler closes the wait dialog, opened before the request,
 * for every outcome.
 */
package com.cyrerel.shequ.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.ParseUser;
import com.cyrerel.shequ.utils.SharePreferenceUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录：手机号 + 密码
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout iv_backs;
	private TextView tv_xiaoqu, tv_jiaofei;
	private ImageView iv_jiaofei;
	private EditText et_phone, et_password;
	private Button login_btn;
	/**
	 * The click sets these on the main thread before the worker starts, and the worker then reads
	 * them.
	 */
	private String mobile, password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
	}

	private void initView() {
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		tv_xiaoqu.setText("登录");
		tv_jiaofei.setVisibility(View.GONE);
		iv_jiaofei.setVisibility(View.GONE);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_password = (EditText) findViewById(R.id.et_password);
		login_btn = (Button) findViewById(R.id.login_btn);
		iv_backs.setOnClickListener(this);
		login_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backs:
			finish();
			break;
		case R.id.login_btn:
			mobile = et_phone.getText().toString().trim();
			// The password is trimmed like the phone, so spaces at either end of it are not sent.
			password = et_password.getText().toString().trim();
			// Only emptiness is checked here; format and correctness are left to the server's
			// reply.
			if (TextUtils.isEmpty(mobile)) {
				HttpUtil.showToast(this, "手机号不能为空");
			} else if (TextUtils.isEmpty(password)) {
				HttpUtil.showToast(this, "密码不能为空");
			} else {
				initWebLogin();
			}
			break;
		}
	}

	private void initWebLogin() {
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable() {
			public void run() {
				Header[] headers = HttpUtil.getHeader(LoginActivity.this);
				Map<String, Object> parameters = new HashMap<String, Object>();
				parameters.put("mobile", mobile);
				parameters.put("password", password);
				try {
					String result = HttpUtil.post(SharePreferenceUtils.read(
							"USER_APP_BASE_URL", LoginActivity.this) + "login",
							headers, parameters);
					// A missing reply body counts as a network failure, the same as the two
					// exceptions below.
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

	private Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			DailogShow.dismissWaitDialog();
			switch (msg.what) {
			case 0:
				try {
					JSONObject obj = new JSONObject(msg.obj.toString());
					if (obj.getInt("code") == 1) {
						// saveUser runs here on the main thread: its cell handler needs a Looper
						ParseUser.saveUser(obj, LoginActivity.this);
						Map<String, String> map = new HashMap<String, String>();
						map.put("login", "true");
						// The log out button on ZhangHuGuanLiActivity sets this same key back to
						// "false".
						SharePreferenceUtils.save(map, LoginActivity.this);
						// A main screen left from before the login is replaced by a fresh one
						if (MainActivity.main != null) {
							MainActivity.main.finish();
						}
						startActivity(new Intent(LoginActivity.this, MainActivity.class));
						// Finishing keeps the login screen out of the back stack behind the new
						// main screen.
						finish();
					} else {
						HttpUtil.showToast(LoginActivity.this, obj.getString("msg"));
					}
				} catch (JSONException e) {
					// A reply that is not JSON, or that lacks code or msg, is only logged; the
					// dialog is already gone and the screen stays as it was.
					e.printStackTrace();
				}
				break;
			case 1:
				HttpUtil.showToast(LoginActivity.this, "登录失败，请检查网络");
				break;
			}
		};
	};
}
