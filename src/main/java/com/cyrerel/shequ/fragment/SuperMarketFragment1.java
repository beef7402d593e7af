/*
 * Shows the mall home page in a WebView with JavaScript on. It loads the stored
 * USER_APP_MALLS_INDEX_URL with an alias query, lets page scripts reach the host activity under
 * the name "emallsIndex", and hands navigation to a SameSiteWebClient built from the index URL.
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
import com.cyrerel.shequ.utils.SameSiteWebClient;
import com.cyrerel.shequ.utils.SharePreferenceUtils;

/**
 * emall商城主页
 */
public class SuperMarketFragment1 extends Fragment{
	private WebView webView;
	public static final String ALIAS = "emallsIndex";

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.supermarketfragment1, container, false);
		webView = (WebView) v.findViewById(R.id.emallsMain);
		webView.getSettings().setJavaScriptEnabled(true);
		String indexUrl = String.valueOf(SharePreferenceUtils.read("USER_APP_MALLS_INDEX_URL", getActivity()));
		// The page gets "?alias=emallsIndex" added to the stored URL.
		webView.loadUrl(indexUrl+"?alias="+ALIAS);
		// The script name is the same text as ALIAS.
		webView.addJavascriptInterface(getActivity(), "emallsIndex");
		webView.setWebViewClient(new SameSiteWebClient(indexUrl));
	
		return v;
	}

}
