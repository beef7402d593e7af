/*
 * Shows a detail page in an embedded WebView. The page's script can open a share dialog that sends
 * a link to WeChat chat or timeline, and a long press on an image offers to download it into the
 * Download folder. onCreate loads the intent's "imageurl" with an alias appended and registers
 * this activity as the JavaScript bridge under that same alias, so the page can call topicShare.
 * The context menu stores the pressed image's address in imgurl, and the SaveImage task reads it
 * on a background thread. Leaving through the back button or the back key reloads the moment
 * WebView of MainActivity's static instance, when one exists.
 */
package com.cyrerel.shequ.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.progressbar.WebViewWithProgress;
import com.cyrerel.shequ.utils.HttpUtil;
import com.cyrerel.shequ.utils.SameSiteWebClient;
import com.cyrerel.shequ.utils.SharePreferenceUtils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;

public class ShunJian_DetailAcitivity extends JavaScriptActivity implements
		View.OnClickListener {
	private WebViewWithProgress sj_dongtai;
	private ImageView iv_jiaofei;
	private TextView tv_xiaoqu;
	private TextView tv_jiaofei;
	private LinearLayout iv_backs;
	private WebView wv;
	private String url;
	/**
	 * Set by onCreateContextMenu only when an image is hit, and read by SaveImage; it stays empty
	 * until an image has been long-pressed.
	 */
	private String imgurl="";
	// 绑定到微信
    private IWXAPI wxApi;
    /**
     * Passed to both createWXAPI and registerApp, and every share request goes through the API
     * built from it.
     */
    private static final String appid = "YOUR_WECHAT_APP_ID";
    // 分享对话框
 	private Dialog dialog;
 	//微信分享
 	private LinearLayout ll_weixinshare;
 	// 朋友圈
 	private LinearLayout ll_friendshare;
 	// 二维码
 	private LinearLayout ll_erweimashare;
 	
	/**
	 * Used twice: as the alias query value appended to the loaded URL, and as the name under which
	 * the page's JavaScript reaches this object.
	 */
	private static final String ALIAS = "sj_detail";

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shunjian_detail);
		init();
		// "&alias=" is appended directly below, so this extra is expected to already carry a query
		// string.
		url = getIntent().getStringExtra("imageurl");
		wv = sj_dongtai.getWebView();
		WebSettings settings = wv.getSettings();
		settings.setJavaScriptEnabled(true);
		wv.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		wv.loadUrl(url + "&alias=" + ALIAS);
		wv.addJavascriptInterface(this, ALIAS);
		wv.setWebViewClient(new SameSiteWebClient(url));
		
		wxApi= WXAPIFactory.createWXAPI(this, appid);
		// Registration has to happen before share calls sendReq on the same wxApi.
		wxApi.registerApp(appid);
	}

	private void init() {
		iv_backs = (LinearLayout) findViewById(R.id.iv_backs);
		tv_jiaofei = (TextView) findViewById(R.id.tv_jiaofei);
		tv_jiaofei.setVisibility(View.GONE);
		iv_jiaofei = (ImageView) findViewById(R.id.iv_jiaofei);
		iv_jiaofei.setVisibility(View.GONE);
		tv_xiaoqu = (TextView) findViewById(R.id.tv_xiaoqu);
		tv_xiaoqu.setText("详情");
		sj_dongtai = (WebViewWithProgress) findViewById(R.id.sj_dongtai);
		iv_backs.setOnClickListener(this);
		// The menu is registered on the progress wrapper, not on the inner WebView, so
		// onCreateContextMenu receives the wrapper as v and then hit-tests wv.
		registerForContextMenu(sj_dongtai);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		getMenuInflater().inflate(R.menu.sj_detail, menu);

		MenuItem.OnMenuItemClickListener handler = new MenuItem.OnMenuItemClickListener() {

			public boolean onMenuItemClick(MenuItem item) {
				// Only the save item added below is handled here; returning false leaves any other
				// item to normal menu handling.
				if (item.getTitle() == "保存到手机") {
					// 保存图片
					new SaveImage().execute();
					return true;
				}

				return false;
			}
		};

		if (v instanceof WebViewWithProgress) {
			// The hit result describes what lay under the long press. Only a plain image or an
			// image inside a link sets imgurl and adds the save item.
			WebView.HitTestResult result = wv.getHitTestResult();

			if (null != result) {
				int type = result.getType();
				if (type == WebView.HitTestResult.IMAGE_TYPE
						|| type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
					// 保存图片
					imgurl = result.getExtra();
					menu.setHeaderTitle("提示");
					menu.add(0, v.getId(), 0, "保存到手机").setOnMenuItemClickListener(
							handler);
				}
			}
		}
	}

	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.iv_backs:
			// 更新前一页论坛页面
			if (MainActivity.main != null) {
				// Reloading the other screen lets it show changes made here; it only happens while
				// the static MainActivity.main is set.
				MainActivity.main.tMomentFragment.wv_tmoment.reload();
			}
			finish();
			break;
		case R.id.ll_weixinshare:
			share(0);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			break;
		case R.id.ll_friendshare:
			share(1);
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Called from the page's JavaScript through the alias. Each call builds a new dialog and
	 * replaces the dialog field. The QR code entry is hidden, so only the two share entries
	 * remain, and both route to onClick.
	 */
	@JavascriptInterface
	public void topicShare() {
		// The bridge runs on the WebView's own thread; the dialog is built and shown on the main thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View view = LayoutInflater.from(ShunJian_DetailAcitivity.this).inflate(
						R.layout.tminfragment_share, null);
				ll_weixinshare = (LinearLayout) view
						.findViewById(R.id.ll_weixinshare);
				ll_friendshare = (LinearLayout) view
						.findViewById(R.id.ll_friendshare);
				ll_erweimashare = (LinearLayout) view
						.findViewById(R.id.ll_erweimashare);
				ll_erweimashare.setVisibility(View.GONE);
				ll_weixinshare.setOnClickListener(ShunJian_DetailAcitivity.this);
				ll_friendshare.setOnClickListener(ShunJian_DetailAcitivity.this);
				dialog = new AlertDialog.Builder(ShunJian_DetailAcitivity.this).setView(view)
						.create();
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		});
	}
	
	/**
	 * A flag of 0 sends to a chat session, and any other value sends to the timeline. The link
	 * comes from the "USER_APP_SHARE_TOPIC" preference and the thumbnail from a drawable. The
	 * result of sendReq is only printed.
	 */
	private void share(int flag) {
	        WXWebpageObject webpage = new WXWebpageObject();
	        webpage.webpageUrl = SharePreferenceUtils.read("USER_APP_SHARE_TOPIC", this);
	        WXMediaMessage msg = new WXMediaMessage(webpage);
	        msg.title = "原来生活可以这么轻松，简直就像皇帝一样，宝宝惊呆嘛！";
	        msg.description = "下载吉美家园，轻松过生活。商超闪电送货上门，家政语音下单，积分可低物业费，爽爽哒！";
	        Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.logoshare);
	        msg.setThumbImage(thumb);
	 
	        SendMessageToWX.Req req = new SendMessageToWX.Req();
	        req.transaction = buildTransaction("webpage");
	        req.message = msg;
	        req.scene =  flag==0 ? SendMessageToWX.Req.WXSceneSession:SendMessageToWX.Req.WXSceneTimeline;
	        boolean fla = wxApi.sendReq(req);
	        System.out.println("fla="+fla);
	}
	
	/**
	 * Appends the current milliseconds to the type, e.g. "webpage" at millis 123 gives
	 * "webpage123"; a null type gives just "123".
	 */
	private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * Ignores its params and downloads the address in the imgurl field. Any exception becomes a
	 * failure message, and onPostExecute shows the result as a toast on the main thread.
	 */
	private class SaveImage extends AsyncTask<String, Void, String> {

		protected String doInBackground(String... params) {
			String result = "";

			// 下载图片到本地
			try {
				String state = Environment.getExternalStorageDirectory()
						.toString();
				File folder = new File(state + "/Download");
				if (!folder.exists()) {
					folder.mkdirs();
				}

				// 获取文件扩展名
				int idx = imgurl.lastIndexOf(".");
				String ext = imgurl.substring(idx);
				File file = new File(state + "/Download/"
						+ (new Date()).getTime() + ext);

				InputStream inputStream = null;
				URL url = new URL(imgurl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(20 * 1000);
				// The stream is assigned only on a 200 response. Otherwise inputStream stays null,
				// the read below throws, and the catch turns that into the failure message.
				if (conn.getResponseCode() == 200) {
					inputStream = conn.getInputStream();
				}
				byte[] buffer = new byte[4096];
				int len = 0;
				FileOutputStream outStream = new FileOutputStream(file);
				try {
					while ((len = inputStream.read(buffer)) != -1) {
						outStream.write(buffer, 0, len);
					}
				} finally {
					// Closing in finally releases the file even when a read fails partway.
					outStream.close();
				}

				result = "图片已保存至：" + file.getAbsolutePath();
			} catch (Exception e) {
				result = "保存失败！" + e.getLocalizedMessage();
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			HttpUtil.showToast(ShunJian_DetailAcitivity.this, result);
		}
	}
	
	/**
	 * The back key first reloads the other screen and then falls through to super, which handles
	 * it as usual; other keys go straight to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			//更新前一页论坛页面
			if (MainActivity.main != null) {				
				MainActivity.main.tMomentFragment.wv_tmoment
				.reload();
			}
		}
		
		return super.onKeyDown(keyCode, event);
	}

}
