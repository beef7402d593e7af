/*
 * Screen where the user sets a payment password: the confirm button checks the two entries on the
 * UI thread, then a background thread posts them to acct/security/payPwd/setup under the base URL
 * stored in preferences. The thread hands its outcome to handler2 as a Message, with what 1
 * carrying the response text and what 0 marking failure, and handler2 closes the wait dialog
 * opened before the thread started. When the response's code is 1, isSetPayPwd is stored as "1" in
 * the saved user data and the screen closes.
 */
package com.cyrerel.shequ.activity;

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
import android.widget.Toast;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.utils.DailogShow;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.SharePreferenceUtils;
import com.cyrerel.shequ.utils.StringUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class SetPayPassActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_xiaoqu;
	private TextView tv_jiaofei;
	private LinearLayout iv_backs;
	private ImageView iv_jiaofei;
	
	private EditText pay_password;
	private EditText pay_password_ok;
	
	private Button set_ok;
	/**
	 * Trimmed entries captured by initWeb2 before the thread starts; the thread reads these
	 * fields, not the EditTexts, when building the request.
	 */
	private String str_pay_password;
	private String str_pay_password_ok;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setpay_pass);
		init();
		
	}
	
	private void init() {
		tv_xiaoqu =(TextView) findViewById(R.id.tv_xiaoqu);
		tv_xiaoqu.setText("设置支付密码");
		tv_jiaofei =(TextView) findViewById(R.id.tv_jiaofei);
		tv_jiaofei.setVisibility(View.GONE);
		iv_backs =(LinearLayout) findViewById(R.id.iv_backs);
		iv_jiaofei =(ImageView) findViewById(R.id.iv_jiaofei);
		iv_jiaofei.setVisibility(View.GONE);
		
		pay_password =(EditText) findViewById(R.id.pay_password);
		pay_password_ok =(EditText) findViewById(R.id.pay_password_ok);
		
		set_ok =(Button) findViewById(R.id.set_ok);
		iv_backs.setOnClickListener(this);
		set_ok.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backs:
		    finish();
			break;
		case R.id.set_ok:
			initWeb2();
			
			break;
			
		default:
			break;
		}
	}
	
	// 校验输入后提交支付密码设置
	public void initWeb2(){
		// Checks run in order and stop at the first failure, each showing one toast: empty, under
		// six characters, all digits or all letters per StringUtil, empty confirmation, mismatch.
		// For example "abc123" with confirmation "abc124" passes the first four checks and fails
		// only on the mismatch.
		str_pay_password =pay_password.getText().toString().trim();
		str_pay_password_ok =pay_password_ok.getText().toString().trim();
		if (TextUtils.isEmpty(str_pay_password)) {
			Toast.makeText(this, "请先输入密码", Toast.LENGTH_SHORT).show();
		}else if (str_pay_password.length() <6) {
			Toast.makeText(this, "密码要求长度6到12位数字和英文组合", Toast.LENGTH_SHORT).show();
		}else if (StringUtil.isAllNum(str_pay_password) || StringUtil.isAllChar(str_pay_password)) {
			Toast.makeText(this, "密码要设置为数字和英文的组合", Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(str_pay_password_ok)) {
			Toast.makeText(this, "请输入确认密码", Toast.LENGTH_SHORT).show();
		}else if (!str_pay_password.equals(str_pay_password_ok)) {
			Toast.makeText(this, "两次输入的密码不同，请重新输入", Toast.LENGTH_SHORT).show();
		}else {
			// The dialog opened here is closed only in handler2, which the thread reaches with
			// what 1 on a result, or what 0 on a null result or either caught exception.
			DailogShow.showWaitDialog(this);
			
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Header[] headers = HttpUtil.getHeader(SetPayPassActivity.this);
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("payPwd", str_pay_password);
					params.put("confirmPwd", str_pay_password_ok);
					
					try {
						String result = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL", SetPayPassActivity.this)+"acct/security/payPwd/setup", headers,params);
						// When the post returns null or throws, an empty message is sent, so
						// handler2 still dismisses the wait dialog and tells the user.
						if (result != null) {
							Message message = handler2.obtainMessage();
							message.what = 1;// 成功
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
	}
	private Handler handler2 =new Handler(){
		// Overriding dispatchMessage handles each message directly on the main thread the handler
		// was created on. Every message closes the dialog first; a response whose code is not 1,
		// or that fails to parse, leaves the screen open with no toast.
		public void dispatchMessage(android.os.Message msg) {
			DailogShow.dismissWaitDialog();
			Map<String, String> userMap =new HashMap<String, String>();
			switch (msg.what) {
			case 1:// 进行了网络请求,对服务器数据进行处理
				String res = msg.obj.toString();
				try {
					JSONObject json = new JSONObject(res);

					if (json.getInt("code") == 1) {
						userMap.put("isSetPayPwd", "1");
						SharePreferenceUtils.saveUser(userMap, SetPayPassActivity.this);
						finish();
					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;

			default:
				Toast.makeText(SetPayPassActivity.this, "网络请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
				break;
			}
		};
		
	};
	
}
