/*
 * Shows the review page for one domestic-service order in a WebView. The URL is the stored
 * USER_APP_DOMESTIC_ORDER_URL plus the orderId from the launching intent and an alias parameter.
 * With JavaScript enabled, this activity is exposed to page scripts under that same alias string.
 * The title bar is reduced to a back button.
 */
package com.cyrerel.shequ.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.utils.SharePreferenceUtils;

public class JiaZhengPingJiaActivity extends JavaScriptActivity implements
		View.OnClickListener {
	private LinearLayout iv_backs; // 返回
	private TextView tv_xiaoqu; // 标题
	private TextView tv_jiaofei; // 右键缴费
	private ImageView iv_jiaofei; // 右键缴费
	private WebView jz_pingjia_webview;
	/**
	 * Used both as the JavaScript interface name and as the alias query value, so changing it
	 * changes both.
	 */
	private String ASIS = "jiazhengpingjia";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiazheng_pingjia);
		init();
		showWebView();
	}

	private void showWebView() {
		String orderId = getIntent().getStringExtra("orderId");
		String url = SharePreferenceUtils.read(
				"USER_APP_DOMESTIC_ORDER_URL", JiaZhengPingJiaActivity.this)
				+ "?orderId=" + orderId;

		jz_pingjia_webview.getSettings().setJavaScriptEnabled(true);
		jz_pingjia_webview.addJavascriptInterface(this, ASIS);
		// The URL already has a query from "?orderId=", so alias is appended with "&".
		jz_pingjia_webview.loadUrl(url+"&alias="+ASIS);
	
	}

	private void init() {
		jz_pingjia_webview = (WebView) findViewById(R.id.jz_pingjia_webview);
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		// Only the back button stays active; the right-hand icon and text are hidden and have no
		// listener.
		iv_jiaofei.setVisibility(View.GONE);
		tv_jiaofei.setVisibility(View.INVISIBLE);
		tv_xiaoqu.setText("评价");
		iv_backs.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_backs:// 返回
			this.finish();
			break;

		}
	}

}
