/*
 * Shows a web page in an embedded WebView under a title bar that reads "最新活动". onCreate reads the
 * address from the "url" extra of the starting Intent, and initView loads it. MyWebClient keeps
 * any links followed from that page inside the same view. The back button closes the screen, and
 * the right-hand icon opens PublicMessageActivity.
 */
package com.cyrerel.shequ.activity;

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

public class WebViewShow extends BaseActivity implements View.OnClickListener {

	private LinearLayout iv_backs;
	private ImageView iv_jiaofei;
	private TextView tv_xiaoqu;
	private TextView tv_jiaofei;
	private WebView wv;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.newsshow);
		// 先取地址，initView 中会加载它
		url = getIntent().getStringExtra("url");
		initView();
	}

	/**
	 * 初始化控件
	 */
	public void initView() {
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		wv = (WebView) findViewById(R.id.wv);
		// INVISIBLE hides this text but keeps its space in the title bar, unlike the GONE used on
		// the notice and bill screens.
		tv_jiaofei.setVisibility(View.INVISIBLE);
		tv_xiaoqu.setText("最新活动");
		iv_backs.setOnClickListener(this);
		iv_jiaofei.setOnClickListener(this);
		wv.loadUrl(url);
		wv.setWebViewClient(new MyWebClient());

	}

	@Override
	public void onClick(View arg0) {

		switch (arg0.getId()) {
		// 返回
		case R.id.iv_backs:
			finish();
			break;
		// 跳转公共消息
		case R.id.iv_jiaofei:
			startActivity(new Intent(WebViewShow.this,
					PublicMessageActivity.class));
			break;

		default:
			break;
		}
	}

	/**
	 * 继承webviewclient
	 * 
	 */
	public class MyWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}
}
