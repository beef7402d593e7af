/*
 * Loads one server page into a WebView, using the stored USER_APP_NOTICE_URL with the
 * propertyNoticeActivityId extra appended as its query. The screen title comes from the type1
 * extra.
 */
package com.cyrerel.shequ.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.utils.SharePreferenceUtils;

/**
 * 物业公告详情：the notice ("type1" 1) or activity ("type1" 2) named by propertyNoticeActivityId.
 */
public class FreshActivity extends BaseActivity implements View.OnClickListener {
	private WebView wv;
	private TextView tv_xiaoqu, tv_jiaofei;
	private LinearLayout iv_backs;
	private ImageView iv_jiaofei;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.freshactivity);
		wv = (WebView) findViewById(R.id.wv);
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		iv_backs.setOnClickListener(this);
		iv_jiaofei.setOnClickListener(this);
		tv_jiaofei.setVisibility(View.GONE);
		// Some callers put no "type1"; those open a notice
		if (getIntent().getIntExtra("type1", 1) == 2) {
			tv_xiaoqu.setText("活动详情");
		} else {
			// This branch is taken for any value other than 2, including the default 1.
			tv_xiaoqu.setText("通知详情");
		}
		wv.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps the links the page follows inside this WebView instead of
		// handing them to a browser.
		wv.setWebViewClient(new WebViewClient());
		// The id is appended as given, without URL encoding; if the extra is missing, the text
		// "null" is appended.
		wv.loadUrl(SharePreferenceUtils.read("USER_APP_NOTICE_URL", this)
				+ "?propertyNoticeActivityId="
				+ getIntent().getStringExtra("propertyNoticeActivityId"));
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
		}
	}
}
