/*
 * Sends a real name and an 18-character ID number to the identity-verification endpoint on a
 * worker thread. The thread posts the raw reply, or a failure, to handler. handler closes the wait
 * dialog and shows the server's msg for any parsed reply. It closes the screen only when code is
 * 1.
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
 * 身份认证：submits the real name and ID number. ZhangHuAnQuanActivity reloads the
 * certification state when it shows again.
 */
public class Personation extends BaseActivity implements View.OnClickListener {
	private LinearLayout iv_backs;
	private TextView tv_xiaoqu, tv_jiaofei;
	private ImageView iv_jiaofei;
	private EditText et_name, et_card;
	private Button btn_yanzheng;
	/**
	 * The worker thread reads these; the click assigns them before starting it.
	 */
	private String name, idnumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personation);
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		tv_xiaoqu.setText("身份认证");
		tv_jiaofei.setVisibility(View.GONE);
		iv_jiaofei.setVisibility(View.GONE);
		et_name = (EditText) findViewById(R.id.et_name);
		et_card = (EditText) findViewById(R.id.et_card);
		btn_yanzheng = (Button) findViewById(R.id.btn_yanzheng);
		iv_backs.setOnClickListener(this);
		btn_yanzheng.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backs:
			finish();
			break;
		case R.id.btn_yanzheng:
			name = et_name.getText().toString().trim();
			idnumber = et_card.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				HttpUtil.showToast(this, "真实姓名不能为空");
			} else if (idnumber.length() != 18) {
				HttpUtil.showToast(this, "请输入18位身份证号");
			} else {
				initWebVerify();
			}
			break;
		}
	}

	private void initWebVerify() {
		// The dialog is shown here and closed in handler for every message.
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Header[] headers = HttpUtil.getHeader(Personation.this);
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("name", name);
				params.put("idnumber", idnumber);
				try {
					String result = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL", Personation.this)
							+ "acct/security/identityVerify", headers, params);
					// A missing reply and both exceptions all end as message 1, which shows the
					// network-failure toast.
					if (result != null) {
						Message message = handler.obtainMessage();
						message.what = 0;
						message.obj = result;
						handler.sendMessage(message);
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
					JSONObject json = new JSONObject(msg.obj.toString());
					// The msg is shown before the code is read, so a refused verification still
					// tells the user why and leaves the fields in place for another try.
					HttpUtil.showToast(Personation.this, json.getString("msg"));
					if (json.getInt("code") == 1) {
						finish();
					}
				} catch (JSONException e) {
					// JSON that cannot be parsed, or that has no msg or code, is only logged; the
					// dialog is already closed.
					e.printStackTrace();
				}
				break;
			case 1:
				// On a network failure the screen and its input stay open for a retry.
				HttpUtil.showToast(Personation.this, "网络连接失败，请稍后重试");
				break;
			}
		};
	};
}
