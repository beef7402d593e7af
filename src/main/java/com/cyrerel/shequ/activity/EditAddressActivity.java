/*
 * Shows an address fixed by the extras userAddressId, floor and room under the stored community
 * name, and lets the user change the contact and phone. It posts all five values to the
 * address/update endpoint on a worker thread. The worker hands the raw reply, or a failure, to
 * handler on the main thread, which closes the wait dialog and reports the outcome with a toast.
 * The click writes the fields name and mobile before the thread starts, so the worker reads the
 * checked values.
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
import com.cyrerel.shequ.utils.StringUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 编辑地址：changes the contact and phone of one address; its building and room stay.
 */
public class EditAddressActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout iv_backs;
	private TextView tv_xiaoqu, tv_jiaofei;
	private ImageView iv_jiaofei;
	private TextView tv_address;
	private EditText et_person, et_phone;
	private Button tv_save;

	private String userAddressId, name, mobile;
	/**
	 * Both default to 0 when the caller leaves the extra out; they are sent back unchanged as
	 * floorNum and roomNum.
	 */
	private int floor, room;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bianji_address);
		userAddressId = getIntent().getStringExtra("userAddressId");
		floor = getIntent().getIntExtra("floor", 0);
		room = getIntent().getIntExtra("room", 0);
		initView();
	}

	private void initView() {
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		tv_address = (TextView) findViewById(R.id.tv_address);
		et_person = (EditText) findViewById(R.id.et_person);
		et_phone = (EditText) findViewById(R.id.et_phone);
		tv_save = (Button) findViewById(R.id.tv_save);
		tv_xiaoqu.setText("编辑地址");
		tv_jiaofei.setVisibility(View.GONE);
		iv_backs.setOnClickListener(this);
		iv_jiaofei.setOnClickListener(this);
		tv_save.setOnClickListener(this);

		// Floor 5 and room 302 read as the community name followed by "5号302室".
		tv_address.setText(SharePreferenceUtils.readUser("communityName", this) + floor + "号" + room + "室");
		et_person.setText(getIntent().getStringExtra("name"));
		et_phone.setText(getIntent().getStringExtra("phone"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backs:
			finish();
			break;
		case R.id.iv_jiaofei:
			startActivity(new Intent(this, PublicMessageActivity.class));
			break;
		case R.id.tv_save:
			// Same checks as XinJianAdress
			name = et_person.getText().toString().trim();
			mobile = et_phone.getText().toString().trim();
			// The checks run in order, and the first one that fails shows its toast; only input
			// that passes all five is sent. The stored and sent text is trimmed, so surrounding
			// spaces never count toward the lengths.
			if (TextUtils.isEmpty(name)) {
				Toast.makeText(this, "联系人不可以为空！", 1000).show();
			} else if (StringUtil.getCharacterNum(name) < 2) {
				Toast.makeText(this, "请取一个长点的名字！", 1000).show();
			} else if (StringUtil.getCharacterNum(name) > 32) {
				Toast.makeText(this, "名字不要太长！", 1000).show();
			} else if (TextUtils.isEmpty(mobile)) {
				Toast.makeText(this, "手机号不可以为空！", 1000).show();
			} else if (mobile.length() != 11) {
				Toast.makeText(this, "请确保输入的是手机号！", 1000).show();
			} else {
				initWebUpdate();
			}
			break;
		}
	}

	private Handler handler = new Handler() {
		public void dispatchMessage(Message msg) {
			// This runs for every message, so the dialog shown by initWebUpdate is closed on
			// success and on failure alike.
			DailogShow.dismissWaitDialog();
			switch (msg.what) {
			case 0:
				try {
					JSONObject json = new JSONObject(msg.obj.toString());
					// Both server answers end the screen. A reply that is not JSON with an integer
					// code is only logged, and the screen stays open without a toast.
					if (json.getInt("code") == 1) {
						Toast.makeText(EditAddressActivity.this, "修改地址成功！", 1000).show();
					} else {
						Toast.makeText(EditAddressActivity.this, "修改地址失败！", 1000).show();
					}
					// GuanLiAddressActivity reloads its list on return
					finish();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				// The screen stays open with the edited fields, so the user can save again.
				Toast.makeText(EditAddressActivity.this, "修改地址失败！", 1000).show();
				break;
			}
		};
	};

	private void initWebUpdate() {
		DailogShow.showWaitDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Header[] headers = HttpUtil.getHeader(EditAddressActivity.this);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("userAddressId", userAddressId);
				map.put("contractName", name);
				map.put("mobile", mobile);
				map.put("floorNum", floor);
				map.put("roomNum", room);
				try {
					String result = HttpUtil.post(SharePreferenceUtils.read("USER_APP_BASE_URL", EditAddressActivity.this)
							+ "address/update", headers, map);
					// A null reply from HttpUtil.post is treated the same as a network error.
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
}
