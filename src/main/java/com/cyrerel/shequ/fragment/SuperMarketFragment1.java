package com.cyrerel.shequ.fragment;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.utils.SharePreferenceUtils;

/**
 * emall商城主页
 */
public class SuperMarketFragment1 extends Fragment{
	private WebView webView;
	private Uri mallUri;
	public static final String ALIAS = "emallsIndex";

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.supermarketfragment1, container, false);
		webView = (WebView) v.findViewById(R.id.emallsMain);
		webView.getSettings().setJavaScriptEnabled(true);
		String indexUrl = String.valueOf(SharePreferenceUtils.read("USER_APP_MALLS_INDEX_URL", getActivity()));
		mallUri = Uri.parse(indexUrl);
		webView.loadUrl(indexUrl+"?alias="+ALIAS);
		webView.addJavascriptInterface(getActivity(), "emallsIndex");
		webView.setWebViewClient(new MyWebClient());
	
		return v;
	}

	public class MyWebClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading (WebView view, String url) {
			if (isMallUrl(url)) {
				view.loadUrl(url);
			} else {
				try {
					view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					// no application can open this link
				}
			}
			return true;
		}
	}

	private boolean isMallUrl(String url) {
		Uri uri = Uri.parse(url);
		return mallUri != null && mallUri.getHost() != null && mallUri.getScheme() != null
				&& mallUri.getHost().equalsIgnoreCase(uri.getHost())
				&& mallUri.getScheme().equalsIgnoreCase(uri.getScheme())
				&& mallUri.getPort() == uri.getPort();
	}
}
