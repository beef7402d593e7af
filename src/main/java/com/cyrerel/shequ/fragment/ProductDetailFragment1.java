package com.cyrerel.shequ.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cyrerel.shequ.R;

/**
 * 商品信息
 */
public class ProductDetailFragment1 extends Fragment {

	private String url;
	private WebView webView;
	public static final String ALIAS = "productInfo";

	public ProductDetailFragment1(String url) {
		this.url = url;
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.productdetailfragment1, container, false);
		webView = (WebView) view.findViewById(R.id.productinfo);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(this.url + "&alias=" + ALIAS);
		webView.addJavascriptInterface(getActivity(), ALIAS);
		return view;
	}

}
