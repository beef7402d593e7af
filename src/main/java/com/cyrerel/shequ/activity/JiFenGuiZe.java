/*
 * Shows the points-rules page. The screen sets its own title, hides the right-hand text and loads
 * a URL read from shared preferences into a WebView with JavaScript turned on. The back area
 * closes the screen, and the right icon opens the message screen.
 */
package com.cyrerel.shequ.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.utils.SharePreferenceUtils;

public class JiFenGuiZe extends BaseActivity implements View.OnClickListener {
	private WebView wv;
	private TextView tv_xiaoqu, tv_jiaofei;
	private LinearLayout iv_backs;
	private ImageView iv_jiaofei;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.freshactivity);
		initView();
	}

	public void initView() {
		findViewById(R.id.iv_img);
		wv = (WebView) findViewById(R.id.wv);
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		iv_backs.setOnClickListener(this);
		iv_jiaofei.setOnClickListener(this);

		tv_xiaoqu.setText("积分规则");
		tv_jiaofei.setVisibility(View.GONE);
		loadurl();
	}

	public void loadurl() {
		String url = SharePreferenceUtils.read(
				"USER_APP_INTEGRATION_RULE_URL", this);
		// JavaScript is enabled before loadUrl, so scripts on the first page load can run.
		wv.getSettings().setJavaScriptEnabled(true);
		wv.loadUrl(url);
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
		}
	}
}
