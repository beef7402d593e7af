/*
 * Drives the parcel flows: the station list and its status filter, tracking details, scanned and
 * searched tracking numbers, voice pickup orders, wallet payments, and cancelling and deleting
 * pickup orders. A reflection helper reads private fields such as MediaManager's static player and
 * an AudioRecordButton's listener. These let a test check the sample's playback and finish a
 * recording directly. sorted compares state lists whose row order is not fixed.
 */
package com.cyrerel.shequ.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import com.cyrerel.shequ.R;
import com.cyrerel.shequ.devtools.AppTest;
import com.cyrerel.shequ.utils.SharePreferenceUtils;
import com.cyrerel.shequ.weixinyuyin.AudioRecordButton;
import com.cyrerel.shequ.weixinyuyin.MediaManager;
import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import server.Store;

/** Parcels at the station and tracking, express pickup by voice and its orders. */
public class OneKeyExpressTest extends AppTest {

	@Test
	public void stationParcelsByStatusAndTrackingAScannedParcel() throws Exception {
		driver.login();
		driver.click("iv_keydelivery");
		// The default filter shows one parcel; choosing all shows three, one in each state.
		assertEquals(Arrays.asList("YT8000000001"), driver.texts("lv_list_state", "tv_order"));
		driver.click("ll_chose").click("btn_choseall");
		assertEquals("全部包裹", driver.text("tv_sendstate"));
		assertEquals(Arrays.asList("已到站", "已签收", "已拒收"), driver.texts("lv_list_state", "tv_info"));
		// The station map button shows the station image.
		driver.click("station_map");
		assertTrue(driver.view("iv_image").isShown());

		driver.item("lv_list_state", 1);
		assertTrue(driver.top() instanceof SendDetail);
		assertEquals("中通快递", driver.text("tv_sendtype"));
		// The signed parcel's steps are listed newest first.
		assertEquals(Arrays.asList("已签收，签收人：张三", "快件已到达阳光花园驿站，请凭取件码取件"), driver.texts("lv_state", "tv_context"));
		driver.back();

		// the tracking page: a scanned number (the scanner hands back extra "code") and a chosen company
		driver.click("iv_camera");
		// Stands in for the scanner by setting its result extra and finishing it; settle(300)
		// delivers that result back to the tracking page.
		Activity scan = driver.top();
		assertTrue(scan instanceof CaptureActivity);
		scan.setResult(Activity.RESULT_OK, new Intent().putExtra("code", "YT8000000001"));
		scan.finish();
		driver.settle(300);
		assertEquals("YT8000000001", driver.text("et_sendcode1"));
		// Picks the first company in the list.
		driver.click("ll_sendcode2").item("lv_list", 0);
		assertEquals("圆通速递", driver.text("et_sendcode2"));
		driver.click("btn_search");
		assertEquals("YT8000000001", driver.text("tv_code"));
		assertEquals(3, driver.texts("lv_state", "tv_context").size());
	}

	@Test
	public void trackingNeedsACompanyAndAnUnknownNumberShowsNoSteps() throws Exception {
		driver.login();
		driver.click("iv_keydelivery");
		// A number with no company is refused on the tracking page.
		driver.type("et_sendcode1", "SF0000000000").click("btn_search");
		assertEquals("快递单号或者快递类型不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(driver.top() instanceof OneKeySend);

		// Searching filters the company list down to one.
		driver.click("ll_sendcode2").type("et_search", "顺丰").settle(300);
		assertEquals(Arrays.asList("顺丰速运"), driver.texts("lv_list", "deliver_name"));
		driver.item("lv_list", 0).click("btn_search");
		assertTrue(driver.top() instanceof SendDetail);
		assertEquals("SF0000000000", driver.text("tv_code"));
		// An unknown number shows the empty view in place of the steps list.
		assertTrue(driver.view("re_empty_msg").isShown());
		assertFalse(driver.top().findViewById(R.id.lv_state).isShown());
	}

	@Test
	public void voiceOrderThenPayAnOrderFromTheWallet() throws Exception {
		driver.login();
		// Page index 2 of the pager holds two sample chat lines. iv_shili2 plays the voice
		// template URL stored in preferences.
		driver.click("iv_keydelivery").item("viewpage", 2);
		assertEquals(2, driver.texts("listview", "tv_chatcontent").size());
		driver.click("iv_shili2");
		// mediaPlayer is static, so it is read with a null instance.
		ShadowMediaPlayer sample = shadowOf((MediaPlayer) field(MediaManager.class, "mediaPlayer", null));
		assertEquals(DataSource.toDataSource(SharePreferenceUtils.read("USER_APP_SERVICE_VOICE_TEMPLATE_URL", driver.top())), sample.getDataSource());
		assertEquals(ShadowMediaPlayer.State.STARTED, sample.getState());

		// an empty recording is refused; a real one places the order
		File empty = File.createTempFile("empty", ".mp3");
		// first from a screen left before the reply comes
		driver.hold();
		((AudioRecordButton.AudioFinishRecorderListener) field(AudioRecordButton.class, "listener", driver.view("recordButton")))
				.onFinished(1f, empty.getAbsolutePath());
		// The screen is reopened, and the same empty file is submitted from the new button's
		// listener; after settling, the refusal toast shows.
		driver.leave().click("iv_keydelivery").item("viewpage", 2);
		((AudioRecordButton.AudioFinishRecorderListener) field(AudioRecordButton.class, "listener", driver.view("recordButton")))
				.onFinished(1f, empty.getAbsolutePath());
		driver.settle(500);
		assertEquals("请先录音", ShadowToast.getTextOfLatestToast());
		// A real recording places the order. The list then holds five states, compared sorted
		// because row order varies.
		driver.record("recordButton");
		assertEquals("语音下单成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(driver.top() instanceof KeyDeliveryOrderListActivity);
		List<String> states = driver.texts("delivery_listview", "tv_state");
		assertEquals(sorted(Arrays.asList("处理中", "处理中", "待支付", "订单完成", "订单失败")), sorted(states));

		// Opens whichever row is unpaid, then pays its 12.00 from the wallet: 1000 less 12 leaves
		// 988, and that order becomes finished.
		driver.row("delivery_listview", states.indexOf("待支付"), "linear_keydelivery");
		assertTrue(driver.top() instanceof KeyDeliverDetailsActivity);
		assertEquals("￥12.00", driver.text("tv_momey"));
		driver.click("next_btn");
		assertEquals("￥12.00", driver.text("pay_money_price"));
		driver.click("rl_pocket").click("order_pay_btn").type("pass_edit", "123456").tap("确定");
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertTrue(driver.top() instanceof KeyDeliveryOrderListActivity);
		assertEquals(sorted(Arrays.asList("处理中", "处理中", "订单完成", "订单完成", "订单失败")), sorted(driver.texts("delivery_listview", "tv_state")));
		assertEquals(988.0, Store.find("users", "id", "U0001").getDouble("avlBal"), 0.001);
	}

	@Test
	public void ordersFromTheOrdersTabAreCancelledWithAReasonAndDeleted() throws Exception {
		driver.login();
		driver.click("ll_order").click("ll_delivery");
		// Four orders load in a fixed order.
		assertEquals(Arrays.asList("处理中", "待支付", "订单完成", "订单失败"), driver.texts("delivery_listview", "tv_state"));
		// a pull-up finds no second page; the reloads below start again from the first
		driver.pull("pull_refresh_scrollview", true);
		// Tapping a processing order's row leaves the list in place.
		driver.row("delivery_listview", 0, "linear_keydelivery");
		assertTrue(driver.top() instanceof KeyDeliveryOrderListActivity);
		// An empty cancel reason is refused; with a reason, row 0 turns to failed.
		driver.row("delivery_listview", 0, "order_btn").tap("确定");
		assertEquals("请输入取消订单原因！", ShadowToast.getTextOfLatestToast());
		driver.row("delivery_listview", 0, "order_btn").type("pass_edits", "不寄了").tap("确定");
		assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("订单失败", "待支付", "订单完成", "订单失败"), driver.texts("delivery_listview", "tv_state"));

		// The phone icon on row 1 dials the service number.
		driver.row("delivery_listview", 1, "iv_phone");
		assertEquals("tel:4008001234", driver.outside.get(driver.outside.size() - 1).getDataString());

		// order_btn on the failed row deletes it once confirmed.
		driver.row("delivery_listview", 3, "order_btn").tap("确定");
		assertEquals(Arrays.asList("订单失败", "待支付", "订单完成"), driver.texts("delivery_listview", "tv_state"));
		driver.row("delivery_listview", 2, "linear_keydelivery");
		assertEquals("订单完成", driver.text("pay_state"));
		// next_btn on the finished order's detail removes it after confirming, and the list then
		// holds two orders.
		driver.click("next_btn").tap("确定");
		assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
		// the wait dialog is gone
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		driver.back();
		assertEquals(Arrays.asList("订单失败", "待支付"), driver.texts("delivery_listview", "tv_state"));
	}

	@Test
	public void walletNeedsTheRightPayPasswordAndWeChatAlipayLeaveTheOrderUnpaid() throws Exception {
		driver.login();
		// Row 1's order_btn opens the payment screen for E1.
		driver.click("ll_order").click("ll_delivery").row("delivery_listview", 1, "order_btn");
		assertTrue(driver.top() instanceof PayMoney_KeyDeliveryActivity);
		// Pressing pay before choosing a method leaves the screen as it is.
		driver.click("order_pay_btn");
		driver.click("rl_zhifubao").click("order_pay_btn");
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		// An empty password is refused, then a wrong one. E1 keeps status 2 and the balance stays
		// 1000.
		driver.click("rl_pocket").click("order_pay_btn").tap("确定");
		assertEquals("请输入支付密码", ShadowToast.getTextOfLatestToast());
		driver.click("order_pay_btn").type("pass_edit", "654321").tap("确定");
		assertEquals("支付密码输入错误!", ShadowToast.getTextOfLatestToast());
		assertTrue(driver.top() instanceof PayMoney_KeyDeliveryActivity);
		assertEquals(2, Store.find("collectParcelOrders", "collectParcelOrderId", "E1").getInt("orderStatus"));
		assertEquals(1000.0, Store.find("users", "id", "U0001").getDouble("avlBal"), 0.001);
	}


	private static List<String> sorted(List<String> l) {
		// The copy is sorted in natural order, so the caller's list is left unchanged.
		List<String> s = new ArrayList<>(l);
		s.sort(null);
		return s;
	}

	/**
	 * Reads a declared field of any access level through reflection; pass null as of for a static
	 * field.
	 */
	private static Object field(Class<?> cls, String name, Object of) throws Exception {
		Field f = cls.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(of);
	}
}
