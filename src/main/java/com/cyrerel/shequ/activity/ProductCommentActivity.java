package com.cyrerel.shequ.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.utils.SharePreferenceUtils;

/**
 * 商品评论
 * */

@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class ProductCommentActivity extends JavaScriptActivity {

	public static final String ALIAS = "productComment";

	private WebView webView;
	private Uri commentUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_product_comment);
		webView = (WebView) findViewById(R.id.product_comment);

		String orderId = getIntent().getStringExtra("orderId");

		webView.getSettings().setJavaScriptEnabled(true);

		String commentUrl = String.valueOf(SharePreferenceUtils.read(
				"USER_APP_PRODUCT_COMMENT_URL", this));
		commentUri = Uri.parse(commentUrl);
		webView.loadUrl(commentUrl
				+ "?orderId=" + orderId + "&alias=" + ALIAS);
		webView.addJavascriptInterface(this, ALIAS);
		webView.setWebViewClient(new MyWebClient());
	}

	private class MyWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (isCommentUrl(url)) {
				view.loadUrl(url);
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					// no application can open this link
				}
			}
			return true;
		}
	}

	private boolean isCommentUrl(String url) {
		Uri uri = Uri.parse(url);
		return commentUri.getHost() != null && commentUri.getScheme() != null
				&& commentUri.getHost().equalsIgnoreCase(uri.getHost())
				&& commentUri.getScheme().equalsIgnoreCase(uri.getScheme())
				&& commentUri.getPort() == uri.getPort();
	}

}
