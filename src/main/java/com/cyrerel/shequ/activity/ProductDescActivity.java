/*
 * Shows a web page in a WebView chosen by layout and id, titles the screen, and exposes this
 * activity to the page's JavaScript under its alias. Subclasses pass their own layout, WebView id,
 * title and alias through the protected constructor, and they may override url.
 */
package com.cyrerel.shequ.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.utils.SameSiteWebClient;

/**
 * 商品详情描述（web bridge goProductDescView）. ProductCommentListActivity and ProductListActivity
 * are the same page screen with their own layout, title and alias.
 */
@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class ProductDescActivity extends JavaScriptActivity {

	public static final String ALIAS = "productDesc";

	private final int layout, webViewId;
	private final String title, alias;

	// Android creates activities through a public no-argument constructor, so every subclass needs
	// one that calls the protected constructor with its own values.
	public ProductDescActivity() {
		this(R.layout.activity_product_desc, R.id.product_desc, "商品详情", ALIAS);
	}

	protected ProductDescActivity(int layout, int webViewId, String title, String alias) {
		this.layout = layout;
		this.webViewId = webViewId;
		this.title = title;
		this.alias = alias;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		((TextView) findViewById(R.id.tv_xiaoqu)).setText(title);
		findViewById(R.id.tv_jiaofei).setVisibility(View.GONE);
		findViewById(R.id.iv_jiaofei).setVisibility(View.GONE);
		findViewById(R.id.iv_backs).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(webViewId);
		webView.getSettings().setJavaScriptEnabled(true);
		String pageUrl = url(alias);
		webView.loadUrl(pageUrl);
		// The page sees this activity as a JavaScript object named by alias, for example
		// productDesc.
		webView.addJavascriptInterface(this, alias);
		webView.setWebViewClient(new SameSiteWebClient(pageUrl));
	}

	/**
	 * The page: the "url" extra with the alias added.
	 */
	protected String url(String alias) {
		// With a "url" extra of ".../desc?id=7", the page loaded is
		// ".../desc?id=7&alias=productDesc".
		return getIntent().getStringExtra("url") + "&alias=" + alias;
	}

}
