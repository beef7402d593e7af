package com.cyrerel.shequ.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.activity.MainActivity;
import com.cyrerel.shequ.utils.SameSiteWebClient;
import com.cyrerel.shequ.utils.SharePreferenceUtils;

/**
 * 瞬间（社区论坛）页面
 */
public class TMomentFragment extends Fragment {
	/** Reloaded by ShunJian_DetailAcitivity after a topic changes. */
	public WebView wv_tmoment;
	private MainActivity activity;
	public static final String ALIAS = "shunjian";

	/** MainActivity, and the system when it makes the fragment again, build it through this constructor. */
	public TMomentFragment() {
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = (MainActivity) getActivity();
		View view = inflater.inflate(R.layout.momemt_layout, container, false);
		wv_tmoment = (WebView) view.findViewById(R.id.sj_webview);
		wv_tmoment.getSettings().setJavaScriptEnabled(true);
		String momentUrl = String.valueOf(SharePreferenceUtils.read("USER_APP_MOMENT_URL", activity));
		wv_tmoment.loadUrl(momentUrl + "?alias=" + ALIAS);
		// MainActivity carries the bridge: getToken, goTopicDetailView, topicShare...
		wv_tmoment.addJavascriptInterface(activity, ALIAS);
		wv_tmoment.setWebViewClient(new SameSiteWebClient(momentUrl));
		return view;
	}

}
