/*
 * Shows the name, nickname and birthday from the stored user, opens the address and
 * account-security screens, and logs out. Logging out clears the stored user, writes login "false"
 * and replaces this screen with LoginActivity.
 */
package com.cyrerel.shequ.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.utils.SharePreferenceUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 账户管理：the stored profile, entries to addresses and account security, and log out.
 */
public class ZhangHuGuanLiActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout iv_backs;
	private TextView tv_xiaoqu, tv_jiaofei;
	private ImageView iv_jiaofei;
	private TextView xingming_text, nicheng_text, birthday_text;
	private LinearLayout address_guanli_btn, zhanghu_anquan_btn;
	private Button zh_guanli_exit_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhanghu_guanli);
		initView();
	}

	private void initView() {
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		tv_xiaoqu.setText("账户管理");
		tv_jiaofei.setVisibility(View.GONE);
		xingming_text = (TextView) findViewById(R.id.xingming_text);
		nicheng_text = (TextView) findViewById(R.id.nicheng_text);
		birthday_text = (TextView) findViewById(R.id.birthday_text);
		// These values are read once here, so changes to the stored user show only the next time
		// this screen is created.
		xingming_text.setText(SharePreferenceUtils.readUser("userName", this));
		nicheng_text.setText(SharePreferenceUtils.readUser("nickName", this));
		birthday_text.setText(SharePreferenceUtils.readUser("birthday", this));
		address_guanli_btn = (LinearLayout) findViewById(R.id.address_guanli_btn);
		zhanghu_anquan_btn = (LinearLayout) findViewById(R.id.zhanghu_anquan_btn);
		zh_guanli_exit_btn = (Button) findViewById(R.id.zh_guanli_exit_btn);
		iv_backs.setOnClickListener(this);
		iv_jiaofei.setOnClickListener(this);
		address_guanli_btn.setOnClickListener(this);
		zhanghu_anquan_btn.setOnClickListener(this);
		zh_guanli_exit_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backs:
			finish();
			break;
		case R.id.iv_jiaofei:
			// The top-right icon opens the public message screen.
			startActivity(new Intent(this, PublicMessageActivity.class));
			break;
		case R.id.address_guanli_btn:
			// Opens the address list screen; this screen stays below it on the back stack.
			startActivity(new Intent(this, GuanLiAddressActivity.class));
			break;
		case R.id.zhanghu_anquan_btn:
			// ZhangHuAnQuanActivity's Back key opens this screen anew, so this one makes way
			startActivity(new Intent(this, ZhangHuAnQuanActivity.class));
			finish();
			break;
		case R.id.zh_guanli_exit_btn:
			// The stored user is cleared first, and then the flag that LoginActivity sets to
			// "true" goes back to "false".
			SharePreferenceUtils.cleanUser(this);
			Map<String, String> map = new HashMap<String, String>();
			map.put("login", "false");
			SharePreferenceUtils.save(map, this);
			startActivity(new Intent(this, LoginActivity.class));
			// Finishing removes the account screen, so Back from the login screen does not return
			// to this page.
			finish();
			break;
		}
	}
}
