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
import com.cyrerel.shequ.utils.SharePreferenceUtils;

/**
 * 商品列表：the page comes as "url" from the web bridge, or is built from "MH" (1 search by
 * productName, 3 a category by productCategoryId).
 */
@SuppressLint({ "SetJavaScriptEnabled", "JavascriptInterface" })
public class ProductListActivity extends JavaScriptActivity {

	public static final String ALIAS = "productList";

	private LinearLayout iv_backs;
	private TextView tv_xiaoqu, tv_jiaofei;
	private ImageView iv_jiaofei;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_list);
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		tv_xiaoqu.setText("商品列表");
		tv_jiaofei.setVisibility(View.GONE);
		iv_jiaofei.setVisibility(View.GONE);
		iv_backs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		webView = (WebView) findViewById(R.id.product_list);

		String url;
		String listUrl = SharePreferenceUtils.read("USER_APP_PRODUCT_LIST_URL", this);
		switch (getIntent().getIntExtra("MH", 0)) {
		case 1:
			url = listUrl + "?productName=" + Uri.encode(getIntent().getStringExtra("productName"));
			break;
		case 3:
			url = listUrl + "?productCategoryId=" + getIntent().getStringExtra("productCategoryId");
			break;
		default:
			url = getIntent().getStringExtra("url");
			break;
		}

		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url + (url.contains("?") ? "&" : "?") + "alias=" + ALIAS);
		webView.addJavascriptInterface(this, ALIAS);
		webView.setWebViewClient(new MyWebClient());
	}

	private class MyWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

}
