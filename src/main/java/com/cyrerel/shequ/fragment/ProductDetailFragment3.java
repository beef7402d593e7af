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
 * 详情信息
 */
public class ProductDetailFragment3 extends Fragment {

	private String url;
	private WebView webView;
	public static final String ALIAS="productCommentList";

	private String productId;
	
	public ProductDetailFragment3(String url) {
		this.url = url;
	}


	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.productdetailfragment3, container, false);
		webView = (WebView) view.findViewById(R.id.productCommentList);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(this.url+"&alias="+ALIAS);
		webView.addJavascriptInterface(getActivity(), ALIAS);
		return view;
	}

}
