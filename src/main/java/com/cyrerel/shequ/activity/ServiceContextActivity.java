/*
 * Shows the service description page for this alias in a WebView with JavaScript enabled, and
 * binds the activity to the page as a JavaScript object of the same name. A link keeps loading in
 * the view only when it shares scheme and host with the configured description URL. All other
 * links are handed to another app.
 */
package com.cyrerel.shequ.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.utils.SharePreferenceUtils;

public class ServiceContextActivity extends JavaScriptActivity implements View.OnClickListener {
	private LinearLayout  iv_backs;
	private TextView tv_xiaoqu,tv_jiaofei;
	private ImageView iv_jiaofei;
	private WebView wv_servicecontant;

	/**
	 * Used both as the alias query value in the page URL and as the JavaScript name of this
	 * activity.
	 */
	public static final String ALIAS = "serviceContant";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.servicecontant);
		init();
	}

	private void init() {
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		tv_jiaofei=(TextView) findViewById(R.id.tv_jiaofei);
		tv_jiaofei.setVisibility(View.INVISIBLE);
		iv_jiaofei=(ImageView) findViewById(R.id.iv_jiaofei);
		wv_servicecontant=(WebView) findViewById(R.id.wv_servicecontant);
		tv_xiaoqu.setText("服务内容");
		iv_backs.setOnClickListener(this);
		iv_jiaofei.setOnClickListener(this);
		WebSettings set = wv_servicecontant.getSettings();
		set.setJavaScriptEnabled(true);
		wv_servicecontant.loadUrl(SharePreferenceUtils.read("USER_APP_TEMPORARY_PARTTIME_DESC_URL", this) + "?alias=" + ALIAS);
		wv_servicecontant.addJavascriptInterface(this, ALIAS);
		wv_servicecontant.setWebViewClient(new MyWebClient());
	}

	// Web视图
	public class MyWebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (isDescPageUrl(url)) {
				view.loadUrl(url);
			} else {
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			}
			// Returning true in both branches means the WebView never follows a link by itself. An
			// external link with no app to handle it is only logged.
			return true;
		}
	}

	private boolean isDescPageUrl(String url) {
		if (url == null) {
			return false;
		}
		Uri base = Uri.parse(String.valueOf(SharePreferenceUtils.read("USER_APP_TEMPORARY_PARTTIME_DESC_URL", this)));
		Uri target = Uri.parse(url);
		// Case is ignored, and port and path are not compared. A null target host fails
		// equalsIgnoreCase, and a base without host or scheme sends every link outside.
		return base.getHost() != null && base.getScheme() != null
				&& base.getHost().equalsIgnoreCase(target.getHost())
				&& base.getScheme().equalsIgnoreCase(target.getScheme());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_backs:
			this.finish();
			break;
		case R.id.iv_jiaofei:
			Intent intent = new Intent(this, PublicMessageActivity.class);
			this.startActivity(intent);
			break;

		}
	}
}
