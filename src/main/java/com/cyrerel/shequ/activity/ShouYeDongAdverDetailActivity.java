/*
 * Shows the web page whose URL arrives in the "adverImageLink" extra, inside a WebView with a
 * progress bar. JavaScript is turned on, and this activity is exposed to page scripts under the
 * name "productInfo". The host of the first URL is stored as homeHost. MyWebClient loads each
 * followed link in the same WebView, adds the interface when the target host matches homeHost
 * ignoring case, and removes it otherwise.
 */
package com.cyrerel.shequ.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.progressbar.WebViewWithProgress;

/**
 * 首页动态详情
 */
public class ShouYeDongAdverDetailActivity extends JavaScriptActivity{
	
	private LinearLayout iv_backs;
	private TextView tv_xiaoqu;
	private TextView tv_jiaofei;
	private ImageView iv_jiaofei;
	private WebViewWithProgress shouye_dongtai;
	private WebView wv;
	private String homeHost;
	public static final String ALIAS = "productInfo";

	
	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shouye_dongtai_xiangqing);
		init();
		String url=getIntent().getStringExtra("adverImageLink");
		// With no URL extra, homeHost stays null, so every followed link has the interface
		// removed.
		homeHost = url == null ? null : Uri.parse(url).getHost();
		wv=shouye_dongtai.getWebView();
		wv.getSettings().setJavaScriptEnabled(true);
		wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);  
		// The first page gets the interface before any host check, because MyWebClient is
		// installed only after loadUrl.
		wv.addJavascriptInterface(this, ALIAS);
		wv.loadUrl(url);
		wv.setWebViewClient(new MyWebClient());
	}

	private void init() {
		iv_backs=(LinearLayout) findViewById(R.id.iv_backs);
		tv_jiaofei=(TextView) findViewById(R.id.tv_jiaofei);
		tv_jiaofei.setVisibility(View.GONE);
		iv_jiaofei=(ImageView) findViewById(R.id.iv_jiaofei);
		iv_jiaofei.setVisibility(View.GONE);
		tv_xiaoqu=(TextView) findViewById(R.id.tv_xiaoqu);
		tv_xiaoqu.setText("详情");		
		shouye_dongtai=(WebViewWithProgress) findViewById(R.id.shouye_dongtai);
		
		iv_backs.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}


	public class MyWebClient extends WebViewClient{

		  /**
		     * 重载此方法实现在app中打开网页
		     */
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		        String host = Uri.parse(url).getHost();
		        if (homeHost != null && homeHost.equalsIgnoreCase(host)) {
		            view.addJavascriptInterface(ShouYeDongAdverDetailActivity.this, ALIAS);
		        } else {
		            view.removeJavascriptInterface(ALIAS);
		        }
		        view.loadUrl(url);
		        // Returning true after loading the URL here keeps navigation inside this WebView
		        // instead of passing the link elsewhere.
		        return true;
		    }

		    /**
		     * 网页加载失败时的处理
		     */
		    @Override
		    public void onReceivedError(WebView view, int errorCode,
		                                String description, String failingUrl) {
		        super.onReceivedError(view, errorCode, description, failingUrl);
		    }
	
	}

	}
