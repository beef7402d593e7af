/*
 * Collects feedback text and a phone number, posts them to the server's mycenter/feedback endpoint
 * on a worker thread, and reports the outcome on the main thread through handler2. A wait dialog
 * is shown before the thread starts and closed by handler2. A response text arrives as message 2;
 * a ClientProtocolException or IOException arrives as message 3. On message 2 the server's "msg"
 * is shown, and a "code" of 1 opens FuWuAndFanKuiActivity and closes this screen.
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
 * 视图：我的意见与反馈
 * 
 */

public class MyServiesBack extends BaseActivity implements View.OnClickListener {

	private TextView tv_xiaoqu;
	private View tv_jiaofei;
	private ImageView iv_jiaofei;
	private LinearLayout iv_backs;

	private Button btn_sub;

	private TextView et_title;
	private EditText et_content;
	private EditText et_phone;

	private String str_title;
	private String str_content;
	/**
	 * These fields are written on the main thread before Thread.start and read in the worker.
	 * Thread.start guarantees the worker sees those writes.
	 */
	private String str_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.myserviesback);
		initView();
	}

	/**
	 * 渲染控件
	 */
	public void initView() {
		tv_xiaoqu = (TextView) this.findViewById(R.id.tv_xiaoqu);
		tv_xiaoqu.setText("意见与反馈");

		tv_jiaofei = (TextView) this.findViewById(R.id.tv_jiaofei);
		tv_jiaofei.setVisibility(View.GONE);

		iv_backs = (LinearLayout) this.findViewById(R.id.iv_backs);

		iv_jiaofei = (ImageView) this.findViewById(R.id.iv_jiaofei);
		iv_jiaofei.setVisibility(View.GONE);

		btn_sub = (Button) this.findViewById(R.id.btn_sub);
		et_title = (TextView) this.findViewById(R.id.et_title);
		et_content = (EditText) this.findViewById(R.id.et_content);
		et_phone = (EditText) this.findViewById(R.id.et_phone);

		iv_backs.setOnClickListener(this);
		btn_sub.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backs:
			finish();
			break;
		case R.id.btn_sub:
			initWeb2();
			break;
		}
	}

	/**
	 * 提交信息
	 */
	public void initWeb2() {

		str_content = et_content.getText().toString().trim();
		str_phone = et_phone.getText().toString().trim();
		str_title = et_title.getText().toString().trim();
		if (TextUtils.isEmpty(str_content)) {
			// A duration of 0 equals Toast.LENGTH_SHORT.
			Toast.makeText(this, "内容不能为空", 0).show();
		} else if (str_phone.isEmpty() || str_phone.length() != 11) {
			Toast.makeText(this, "手机号不正确", 0).show();
		} else {
			// handler2 closes this dialog at the start of every message it handles.
			DailogShow.showWaitDialog(this);
			new Thread(new Runnable() {

				@Override
				public void run() {
					Header[] headers = HttpUtil.getHeader(MyServiesBack.this);
					// Only the content and the mobile number are sent.
					Map<String, Object> parameters = new HashMap<String, Object>();
					parameters.put("feedbackContent", str_content);
					parameters.put("mobile", str_phone);

					try {
						// The path is appended directly to the stored base URL, so the stored
						// value must already end with a path separator.
						String responseText = HttpUtil.post(
								SharePreferenceUtils.read("USER_APP_BASE_URL",
										MyServiesBack.this)
										+ "mycenter/feedback", headers,
								parameters);
						if (responseText != null) {
							// obtainMessage reuses a pooled Message already targeted at handler2.
							Message message = handler2.obtainMessage();
							message.what = 2;
							message.obj = responseText;
							handler2.sendMessage(message);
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

	/**
	 * The Handler is created with the activity on the main thread, so it runs on the main looper
	 * and may touch views. Overriding dispatchMessage means every message runs this code, and
	 * values other than 2 or 3 only close the dialog.
	 */
	private Handler handler2 = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			DailogShow.dismissWaitDialog();
			switch (msg.what) {
			case 2:

				String res = msg.obj.toString();
				try {
					JSONObject jsonObjectp = new JSONObject(res);
					// The server's msg is shown whatever the code is, including on failure codes.
					Toast.makeText(MyServiesBack.this,
							jsonObjectp.getString("msg"), 0).show();
					// Success is code 1. Any other code keeps the user on the form.
					if(jsonObjectp.getInt("code")==1){
						Intent intent=new Intent(MyServiesBack.this,FuWuAndFanKuiActivity.class);
						startActivity(intent);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 3:
				Toast.makeText(MyServiesBack.this, "网络连接失败，请稍后重试", 0).show();
				break;
			}
		}
	};
}
