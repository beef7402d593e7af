/*
 * Exposes methods that a WebView page can call from JavaScript once this object is registered as
 * its bridge. They hand the stored login token to the page, show toasts and open native screens,
 * mostly passing the page's strings through as intent extras. Each bridge method carries
 * @JavascriptInterface, which the platform requires before page script can see a method on newer
 * API levels.
 */
package com.cyrerel.shequ.activity;

import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.cyrerel.shequ.baseactivity.BaseActivity;
import com.cyrerel.shequ.utils.SharePreferenceUtils;

/**
 * JavaScript接口类，通过addJavascriptInterface和JavaScript产生接口方法
 */
public class JavaScriptActivity extends BaseActivity {

	public JavaScriptActivity() {

	}

	/**
	 * The platform calls bridge methods on a WebView background thread, not on the main thread.
	 */
	@JavascriptInterface
	public String getToken() {
		return SharePreferenceUtils
				.readUser("token", getApplicationContext());
	}

	@JavascriptInterface
	public void alert(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	@JavascriptInterface
	public void goLoginView(String param) {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	@JavascriptInterface
	public void goProductListView(String param) {
		Intent intent = new Intent(this, ProductListActivity.class);
		intent.putExtra("url", param);
		startActivity(intent);
	}

	@JavascriptInterface
	public void goProductView(String param1, String param2, String param3,
			String param4) {
		Intent intent = new Intent(this, ProductDetialActivity.class);
		// The four strings go out unchanged under the keys url1, url2, url3 and productId.
		intent.putExtra("url1", param1);
		intent.putExtra("url2", param2);
		intent.putExtra("url3", param3);
		intent.putExtra("productId", param4);
		startActivity(intent);
	}
	
	@JavascriptInterface
	public void goProductReloadView(String param1, String param2, String param3,
			String param4) {
		// finish runs first, so the current screen closes and a fresh detail screen takes its
		// place. startActivity still works afterwards because finish only schedules the close.
		finish();
		Intent intent = new Intent(this, ProductDetialActivity.class);
		intent.putExtra("url1", param1);
		intent.putExtra("url2", param2);
		intent.putExtra("url3", param3);
		intent.putExtra("productId", param4);
		startActivity(intent);
	}

	@JavascriptInterface
	public void goProductDescView(String param) {
		Intent intent = new Intent(this, ProductDescActivity.class);
		intent.putExtra("url", param);
		startActivity(intent);
	}

	@JavascriptInterface
	public void goProductCommentListView(String param) {
		Intent intent = new Intent(this, ProductCommentListActivity.class);
		intent.putExtra("url", param);
		startActivity(intent);
	}
	
	@JavascriptInterface
	public void goAdverDetailView(String param) {
		Intent intent = new Intent(this, ShouYeDongAdverDetailActivity.class);
		intent.putExtra("adverImageLink", param);
		startActivity(intent);
	}
	 
	@JavascriptInterface
	public void goDomesticOrderView() {
		Intent intent = new Intent(this, CommunityJiaZhengActivity.class);
		startActivity(intent);
	}

	@JavascriptInterface
	public void goShoppingOrderView() {
		Intent intent = new Intent(this, CommunitySupermarketActivity1.class);
		startActivity(intent);
	}
	
	@JavascriptInterface
	public void goTopicDetailView(String id,String ceateDate,String imageUrl,String url) {
		Intent intent = new Intent(this, ShunJian_DetailAcitivity.class);
		intent.putExtra("imageurl", url);
		startActivity(intent);
	}
}
