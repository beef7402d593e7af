/*
 * Shows the mall's product category page in a WebView with JavaScript on. It loads the stored
 * USER_APP_PRODUCT_CLASSIFY_URL with "?alias=productClassify" and lets page scripts reach the host
 * activity as "productClassify".
 */
package com.cyrerel.shequ.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.utils.SharePreferenceUtils;

/**
 * emall分类
 */
public class SuperMarketFragment2 extends Fragment{
	private WebView webView;
	public static final String ALIAS = "productClassify";

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.supermarketfragment2, container, false);
		webView = (WebView) v.findViewById(R.id.productclassify);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(SharePreferenceUtils.read("USER_APP_PRODUCT_CLASSIFY_URL", getActivity())+"?alias="+ALIAS);
		// No WebViewClient is set here, unlike the home page fragment.
		webView.addJavascriptInterface(getActivity(), "productClassify");
		return v;
	}
}
