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
public class ProductDetailFragment2 extends Fragment {

	private String url;
	private WebView webView;
	public static final String  ALIAS="productDesc";

	/** The system makes the fragment again through this constructor, with its saved arguments. */
	public ProductDetailFragment2() {
	}

	public ProductDetailFragment2(String url) {
		Bundle args = new Bundle();
		args.putString("url", url);
		setArguments(args);
	}


	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.productdetailfragment2, container, false);
		url = getArguments().getString("url");
		webView = (WebView) view.findViewById(R.id.productDesc);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(this.url+"&alias="+ALIAS);
		// Exposes the host activity to the page's scripts under the alias name
		webView.addJavascriptInterface(getActivity(), ALIAS);
		return view;
	}

	

}
