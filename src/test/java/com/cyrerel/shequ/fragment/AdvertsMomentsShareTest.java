/*
 * Drives the logged-in app through the home carousels, the share dialog and the moments tab,
 * checking each step by the activity on top and the URL its web view last loaded. Expected links
 * come from the server's Store or the saved preferences, so the checks follow the seed data. Steps
 * chain on driver, and the web pages' JavaScript calls are played through driver.js.
 */
package com.cyrerel.shequ.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import com.cyrerel.shequ.activity.MainActivity;
import com.cyrerel.shequ.activity.ShouYeDongAdverDetailActivity;
import com.cyrerel.shequ.activity.ShunJian_DetailAcitivity;
import com.cyrerel.shequ.devtools.AppTest;
import com.cyrerel.shequ.progressbar.WebViewWithProgress;
import com.cyrerel.shequ.utils.SharePreferenceUtils;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import server.Store;

/** The home adverts, sharing the app, the moments. */
public class AdvertsMomentsShareTest extends AppTest {

	/**
	 * Reads the inner WebView of the WebViewWithProgress with that id through its Robolectric
	 * shadow, so a load is seen without any network.
	 */
	private String url(String webViewId) throws Exception {
		return shadowOf(((WebViewWithProgress) driver.view(webViewId)).getWebView()).getLastLoadedUrl();
	}

	/** The link of the first advert of the block, as the server holds it. */
	private static String link(String block) throws Exception {
		return Store.find("adverts", "adverBlockCode", block).getString("adverImageLink");
	}

	@Test
	public void theHomeCarouselsOpenTheirAdverts() throws Exception {
		driver.login();
		driver.item("vp_img", 0);
		assertTrue(driver.top() instanceof ShouYeDongAdverDetailActivity);
		// The detail activity is expected to load the advert's link unchanged into its
		// shouye_dongtai view.
		assertEquals(link("INDEX_TOP"), url("shouye_dongtai"));

		// The bottom carousel opens the same detail screen, so the same view id is read.
		driver.back().item("bottom_vp_img", 0);
		assertEquals(link("INDEX_BOTTOM"), url("shouye_dongtai"));
		// the second top advert has no link: its picture opens nothing
		driver.back().item("vp_img", 1);
		assertTrue(driver.top() instanceof MainActivity);
		// a home page left before its adverts come
		driver.hold().start(new Intent(driver.top(), MainActivity.class));
		driver.leave();
		assertTrue(driver.top() instanceof MainActivity);
	}

	@Test
	public void theAppIsSharedByAReferralQrCodeWhileWeChatIsAbsent() throws Exception {
		driver.login();
		driver.click("ll_my").click("ll_myshare").click("ll_weixinshare");
		// The WeChat stub's sendReq answers false, yet the dialog is expected to close with
		// nothing sent out of the app.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(driver.outside.isEmpty());

		driver.click("ll_myshare").click("ll_erweimashare");
		Bitmap qr = ((BitmapDrawable) ((ImageView) driver.view("iv_createwm")).getDrawable()).getBitmap();
		// Copies the QR bitmap row by row, with a stride equal to its width, into the ARGB ints
		// that RGBLuminanceSource reads before ZXing decodes them.
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		String link = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
		// The decoded text must be the saved share address with the logged-in user's id U0001 as
		// recomId.
		assertEquals(SharePreferenceUtils.read("USER_APP_SHARE_APP_INDEX", driver.top()) + "?recomId=U0001", link);
	}

	@Test
	public void theMomentsPageOpensATopicThatCanBeShared() throws Exception {
		driver.login();
		driver.click("ll_moment");
		String base = SharePreferenceUtils.read("USER_APP_BASE_URL", driver.top());
		assertEquals(base + "h5/topic?alias=shunjian", shadowOf((WebView) driver.view("sj_webview")).getLastLoadedUrl());

		// Plays the page's goTopicDetailView call, with a topic id, time, image and link, through
		// the interface registered under TMomentFragment.ALIAS.
		driver.js(TMomentFragment.ALIAS, "goTopicDetailView", "TP2", "2025-05-03 18:20:00", base + "h5/img/tp2.png", base + "h5/topic?id=TP2");
		assertTrue(driver.top() instanceof ShunJian_DetailAcitivity);
		// The detail screen loads the given link with &alias=sj_detail added, the name under which
		// its own page calls topicShare next.
		assertEquals(base + "h5/topic?id=TP2&alias=sj_detail", url("sj_dongtai"));

		driver.js("sj_detail", "topicShare").click("ll_weixinshare");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		driver.back();
		assertTrue(driver.top() instanceof MainActivity);
		// the list's share: WeChat friend or timeline, no QR code
		driver.js(TMomentFragment.ALIAS, "topicShare");
		Dialog share = ShadowDialog.getLatestDialog();
		assertFalse(share.findViewById(com.cyrerel.shequ.R.id.ll_erweimashare).isShown());
		driver.click("ll_friendshare");
		assertFalse(share.isShowing());
		// turned on this tab, the app is made again
		driver.rotate().click("ll_moment");
		// After rotate() the activity is rebuilt, and the moments tab must load its topic page
		// again from the start.
		assertEquals(base + "h5/topic?alias=shunjian", shadowOf((WebView) driver.view("sj_webview")).getLastLoadedUrl());
	}
}
