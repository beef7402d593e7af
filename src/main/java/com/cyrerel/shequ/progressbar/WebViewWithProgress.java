package com.cyrerel.shequ.progressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.cyrerel.shequ.R;

/**
 * A WebView under a thin progress bar (height attribute barHeight) that hides once a page has loaded.
 */
public class WebViewWithProgress extends FrameLayout {
	private final WebView webView;

	public WebViewWithProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WebViewWithProgress);
		int barHeight = a.getDimensionPixelSize(R.styleable.WebViewWithProgress_barHeight,
				(int) (3 * getResources().getDisplayMetrics().density));
		a.recycle();
		webView = new WebView(context);
		addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		final ProgressBar bar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		bar.setMax(100);
		addView(bar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, barHeight));
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				bar.setProgress(newProgress);
				bar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
			}
		});
	}

	public WebView getWebView() {
		return webView;
	}
}
