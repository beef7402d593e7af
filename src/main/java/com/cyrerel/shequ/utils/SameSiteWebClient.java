package com.cyrerel.shequ.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps links on the scheme, host and port of the page a WebView opened with inside it, so its
 * JavaScript bridge serves only that site; any other link goes to the system with ACTION_VIEW,
 * and a missing handler is ignored. A page without a host (e.g. "null") keeps no link.
 */
public class SameSiteWebClient extends WebViewClient {
	private final Uri page;

	public SameSiteWebClient(String pageUrl) {
		page = Uri.parse(String.valueOf(pageUrl));
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		if (isSameSite(url)) {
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

	private boolean isSameSite(String url) {
		Uri uri = Uri.parse(url);
		return page.getHost() != null && page.getScheme() != null
				&& page.getHost().equalsIgnoreCase(uri.getHost())
				&& page.getScheme().equalsIgnoreCase(uri.getScheme())
				&& page.getPort() == uri.getPort();
	}
}
