/*
 * Loads the product comment page for one order in a WebView, with JavaScript enabled. This
 * activity is exposed to the page under ALIAS, the same name is passed in the URL, and a
 * SameSiteWebClient built from the base comment URL handles page loads.
 */
package com.cyrerel.shequ.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.utils.SameSiteWebClient;
import com.cyrerel.shequ.utils.SharePreferenceUtils;

/**
 * 商品评论
 * */

@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class ProductCommentActivity extends JavaScriptActivity {

	public static final String ALIAS = "productComment";

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_product_comment);
		webView = (WebView) findViewById(R.id.product_comment);

		// This screen reads the "orderId" extra, unlike PingJiaActivity, which reads
		// "shoppingOrderId".
		String orderId = getIntent().getStringExtra("orderId");

		webView.getSettings().setJavaScriptEnabled(true);

		// String.valueOf turns a null stored value into the text "null" rather than failing.
		String commentUrl = String.valueOf(SharePreferenceUtils.read(
				"USER_APP_PRODUCT_COMMENT_URL", this));
		webView.loadUrl(commentUrl
				+ "?orderId=" + orderId + "&alias=" + ALIAS);
		webView.addJavascriptInterface(this, ALIAS);
		webView.setWebViewClient(new SameSiteWebClient(commentUrl));
	}

}
