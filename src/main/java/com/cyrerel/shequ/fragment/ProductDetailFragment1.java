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

	/** The system makes the fragment again through this constructor, with its saved arguments. */
	public ProductDetailFragment1() {
	}

	public ProductDetailFragment1(String url) {
		Bundle args = new Bundle();
		args.putString("url", url);
		setArguments(args);
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.productdetailfragment1, container, false);
		url = getArguments().getString("url");
		webView = (WebView) view.findViewById(R.id.productinfo);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(this.url + "&alias=" + ALIAS);
		webView.addJavascriptInterface(getActivity(), ALIAS);
		return view;
	}

}
