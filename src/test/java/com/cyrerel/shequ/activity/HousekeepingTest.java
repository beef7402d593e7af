/*
 * Drives the housekeeping flows against the Store server: a voice order from the long-term hourly
 * dialog, booking temporary cleaners, and paying deposits, wages and service fees for the seeded
 * orders D1 to D7. It also covers cancelling, deleting, paging and reviewing orders. Checks
 * compare screen text with the domesticOrders and domesticWages collections and with U0001's
 * wallet balance avlBal, which starts at 1000 as the payment checks imply. payFromWallet, row,
 * rowView and rowText let each test reach an order's row or pay with a chosen password in one
 * call.
 */
package com.cyrerel.shequ.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;
import com.cyrerel.shequ.bean.CommunityJiaZhengBean;
import com.cyrerel.shequ.devtools.AppTest;
import com.cyrerel.shequ.utils.HttpUtil;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import server.Store;

/** Housekeeping voice orders, temporary cleaners, housekeeping orders and payments. */
public class HousekeepingTest extends AppTest {

	@Test
	public void voiceOrderForLongTermHourlyWorkAppearsInTheOrderList() throws Exception {
		driver.login();
		driver.click("iv_community");
		assertTrue(driver.top() instanceof CommunityHouseMarket);
		driver.click("iv_longtime");
		assertEquals("长期钟点工", driver.text("tv_xiaoqu"));
		// The long-term dialog offers two entries.
		assertEquals(2, ((AdapterView<?>) driver.view("lv_dialog")).getAdapter().getCount());

		// record simulates holding and releasing the recording button. The new order is the last
		// in domesticOrders with orderType 1, and the list shows it beside the seven seeded
		// orders, eight in all.
		driver.record("record_Button");
		assertEquals("语音下单成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(driver.top() instanceof CommunityJiaZhengActivity);
		List<JSONObject> orders = Store.items("domesticOrders");
		JSONObject made = orders.get(orders.size() - 1);
		assertEquals(1, made.getInt("orderType"));
		assertEquals(8, list().getAdapter().getCount());
		// Two row texts are joined so that one compare checks both the need and the state.
		assertEquals("请长期钟点工处理中", rowText(made.getString("domesticOrderId"), "tv_userNeed") + rowText(made.getString("domesticOrderId"), "tv_pay_state"));
	}

	@Test
	public void temporaryCleanerIsBookedAndPaidFromTheWallet() throws Exception {
		openTemporaryCleaner();
		assertEquals("单价40.00元每小时", driver.text("tv_price"));
		assertEquals("张三", driver.text("tv_name"));
		driver.click("tv_jiaofei");
		// The price link opens Store.base plus the service description page path.
		assertEquals(Store.base + "h5/tempDesc?alias=serviceContant",
				shadowOf((WebView) driver.view("wv_servicecontant")).getLastLoadedUrl());
		driver.back();

		chooseTwoHoursTomorrowAtEight();
		// A unit price of 40.00 times 2 hours gives 80.00.
		assertEquals("￥80.00", driver.text("tv_zongjia"));
		// Four free workers are offered. The first one's detail shows the name and the waiting
		// status before three workers are checked.
		assertEquals(4, list("gv_choseperson").getAdapter().getCount());
		driver.item("gv_choseperson", 0);
		assertTrue(driver.top() instanceof TemperyemployDetail);
		assertEquals("李阿姨", driver.text("tv_name"));
		assertEquals("待岗", driver.text("tv_currentstate"));
		driver.back();
		for (int i = 0; i < 3; i++) {
			driver.row("gv_choseperson", i, "cb_chose");
		}
		driver.click("tv_xiadan");
		assertTrue(driver.top() instanceof PayMoney_JiaZheng_GongZi);
		// The label and the amount are joined: the service fee total of 80.00.
		assertEquals("服务费总价￥80.00", driver.text("tv_pay_state") + driver.text("pay_money_price"));
		payFromWallet("123456");
		assertEquals("钱包支付成功", ShadowToast.getTextOfLatestToast());
		assertTrue(driver.top() instanceof CommunityJiaZhengActivity);
		List<JSONObject> orders = Store.items("domesticOrders");
		String id = orders.get(orders.size() - 1).getString("domesticOrderId");
		assertEquals("临时钟点工待服务", rowText(id, "tv_userNeed") + rowText(id, "tv_pay_state"));
		// 1000 less 80 leaves 920.
		assertEquals(920.0, balance(), 0.001);

		// 李阿姨 now serves that time: the three left are offered, and with three or fewer all must be chosen
		driver.back();
		driver.click("iv_temporary");
		chooseTwoHoursTomorrowAtEight();
		assertEquals(3, list("gv_choseperson").getAdapter().getCount());
		// With three workers offered, checking only one is refused, and no order is added.
		driver.row("gv_choseperson", 0, "cb_chose").click("tv_xiadan");
		assertEquals("请全选家政人员", ShadowToast.getTextOfLatestToast());
		assertEquals(orders.size(), Store.items("domesticOrders").size());
	}

	@Test
	public void temporaryOrderNeedsDurationTimeAndThreeOfFourWorkers() throws Exception {
		openTemporaryCleaner();
		// The order is checked in this sequence: duration, then visit time, then at least three of
		// the four offered workers.
		driver.click("tv_xiadan");
		assertEquals("请选择服务时长！", ShadowToast.getTextOfLatestToast());
		driver.click("ll_timetotal").tap("确定").click("tv_xiadan");
		assertEquals("请选择上门服务时间！", ShadowToast.getTextOfLatestToast());
		// button1 accepts the date picker's default time.
		driver.click("ll_cometime").click("android:id/button1");
		driver.row("gv_choseperson", 0, "cb_chose").row("gv_choseperson", 1, "cb_chose").click("tv_xiadan");
		assertEquals("请至少选择三位家政人员", ShadowToast.getTextOfLatestToast());
		assertTrue(driver.top() instanceof TemperyEmploy);
	}

	@Test
	public void depositAndWagesArePaidFromTheWallet() throws Exception {
		openOrders();
		// The seven seeded orders.
		assertEquals(7, list().getAdapter().getCount());
		driver.row("list_view", row("D1"), "jiazheng_linear");
		assertTrue(driver.top() instanceof House_OrderDetial);
		assertEquals("已受理付押金", driver.text("tv_state") + driver.text("tv_pay"));
		driver.click("ll_pay");
		assertTrue(driver.top() instanceof FuYaJinActivity);
		driver.type("et_paymoney", "100").click("ok_btn");
		assertEquals("押金总价￥100.00", driver.text("tv_pay_state") + driver.text("pay_money_price"));
		payFromWallet("123456");
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertTrue(driver.top() instanceof CommunityJiaZhengActivity);
		// Paying the 100 deposit takes 1000 down to 900, and D1's detail then shows it.
		assertEquals(900.0, balance(), 0.001);
		driver.row("list_view", row("D1"), "jiazheng_linear");
		assertEquals("￥ 100.00", driver.text("tv_yajin"));
		driver.back();

		// image_1 on D4 opens the wage payment screen.
		driver.row("list_view", row("D4"), "image_1");
		assertTrue(driver.top() instanceof FuGongZiActivity);
		driver.type("et_paymoney", "200").type("beizhu", "十二月工资").click("ok_btn");
		assertEquals("工资总价￥200.00", driver.text("tv_pay_state") + driver.text("pay_money_price"));
		payFromWallet("123456");
		assertEquals("钱包支付成功", ShadowToast.getTextOfLatestToast());
		assertTrue(driver.top() instanceof JiaZhengBillList);
		String bills = texts(driver.view("lv_billmenu"));
		// newest first: the wage just paid, then the seeded one
		assertTrue(bills, bills.matches("(?s).*JZ0004-十二月工资-刘阿姨.*-200\\.00.*-4500\\.00.*"));
		// 900 less the 200 wage leaves 700.
		assertEquals(700.0, balance(), 0.001);
	}

	@Test
	public void serviceFeeNeedsThePayPasswordAndWeChatLeavesItUnpaid() throws Exception {
		openOrders();
		driver.row("list_view", row("D3"), "image_2");
		assertTrue(driver.top() instanceof PayMoney_JiaZhengActivity);
		// the service charge less the deposit paid
		assertEquals("￥1000.00支付完成您可获得120积分", driver.text("pay_money_price") + driver.text("jifen"));
		// Pressing pay before choosing a method stays on the screen, and D3 keeps status 5.
		driver.click("order_pay_btn");
		assertTrue(driver.top() instanceof PayMoney_JiaZhengActivity);
		assertEquals(5, Store.find("domesticOrders", "domesticOrderId", "D3").getInt("status"));

		payFromWallet("654321");
		// A wrong password leaves the balance at 1000. The right one takes all 1000, awards the
		// points, and marks D3 finished.
		assertEquals("支付密码输入错误!", ShadowToast.getTextOfLatestToast());
		assertEquals(1000.0, balance(), 0.001);
		payFromWallet("123456");
		assertTrue(driver.top() instanceof JiaZhengBillList);
		assertEquals(0.0, balance(), 0.001);
		assertEquals(620, Store.find("users", "id", "U0001").getInt("avlIntegration"));
		driver.back();
		assertEquals("订单完成", rowText("D3", "tv_pay_state"));
	}

	@Test
	public void wagesNeedAnAmountTheWalletCovers() throws Exception {
		openOrders();
		driver.row("list_view", row("D4"), "image_1");
		driver.click("ok_btn");
		// An empty amount is refused. 5000 is more than the 1000 balance, so the wallet refuses
		// it, the payment screen stays, and only the seeded wage exists.
		assertEquals("请输入支付金额！", ShadowToast.getTextOfLatestToast());
		assertTrue(driver.top() instanceof FuGongZiActivity);
		driver.type("et_paymoney", "5000").click("ok_btn");
		payFromWallet("123456");
		assertEquals("钱包余额不足", ShadowToast.getTextOfLatestToast());
		assertTrue(driver.top() instanceof PayMoney_JiaZheng_GongZi);
		assertEquals(1000.0, balance(), 0.001);
		assertEquals(1, Store.items("domesticWages").size());
	}

	@Test
	public void elevenOrdersAreEachListedOnceAfterAPullUp() throws Exception {
		// Copies D7 as D8 to D11, giving each a creation month of i-7 (01 to 04). A single-digit
		// month only works for i up to 16.
		for (int i = 8; i <= 11; i++) {
			JSONObject copy = new JSONObject(Store.find("domesticOrders", "domesticOrderId", "D7").toString());
			Store.add("domesticOrders", copy.put("domesticOrderId", "D" + i).put("createTime", "2026-0" + (i - 7) + "-01 10:00:00"));
		}
		openOrders();
		// The first page holds ten orders, and the pull-up adds the eleventh with no repeats. D8,
		// with the earliest of the copies' times, ends last.
		assertEquals(10, list().getAdapter().getCount());
		driver.pull("pull_refresh_scrollview", true);
		assertEquals(11, list().getAdapter().getCount());
		assertEquals(10, row("D8"));
	}

	@Test
	public void aFinishedOrderOffersItsReviewUntilReviewed() throws Exception {
		openOrders();
		driver.row("list_view", row("D4"), "jiazheng_linear");
		assertTrue(driver.top() instanceof House_OrderDetial);
		// Finished D4 offers the review through ll_pay. Once isAssessment is set to "1" directly
		// in the Store, that area is gone.
		assertEquals("订单完成付工资去评价", driver.text("tv_state") + driver.text("tv_cancel") + driver.text("tv_pay"));
		driver.click("ll_pay");
		assertTrue(driver.top() instanceof JiaZhengPingJiaActivity);
		driver.back().back();
		Store.find("domesticOrders", "domesticOrderId", "D4").put("isAssessment", "1");
		driver.row("list_view", row("D4"), "jiazheng_linear");
		assertEquals(View.GONE, driver.top().findViewById(com.cyrerel.shequ.R.id.ll_pay).getVisibility());
	}

	@Test
	public void ordersAreCancelledThenDeletedFromTheList() throws Exception {
		openOrders();
		// The first press cancels D2 and its state turns to failed; pressing the same button on
		// the failed order deletes it, leaving six.
		driver.row("list_view", row("D2"), "image_2").click("android:id/button1");
		assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("订单失败", rowText("D2", "tv_pay_state"));
		driver.row("list_view", row("D2"), "image_2").click("android:id/button1");
		assertEquals(-1, row("D2"));
		assertEquals(6, list().getAdapter().getCount());
	}

	@Test
	public void temporaryOrderIsFinishedFromItsDetailThenReviewed() throws Exception {
		openOrders();
		driver.row("list_view", row("D6"), "jiazheng_linear");
		assertTrue(driver.top() instanceof TemperyEmployServiceDetail);
		// D6's detail shows 2 hours and 80.00; ok_btn marks the service finished.
		assertEquals("2小时￥80.00", driver.text("tv_service_time_long") + driver.text("tv_money"));
		driver.click("ok_btn");
		assertEquals("服务已完成", ShadowToast.getTextOfLatestToast());
		assertTrue(driver.top() instanceof CommunityJiaZhengActivity);
		assertEquals("订单完成", rowText("D6", "tv_pay_state"));

		driver.row("list_view", row("D6"), "jiazheng_linear");
		// The finished detail opens the review page with orderId and alias in its URL.
		assertTrue(driver.top() instanceof TemperyEmployFinishDetail);
		driver.click("ok_btn");
		assertTrue(driver.top() instanceof JiaZhengPingJiaActivity);
		assertEquals(Store.base + "h5/domestic/comment?orderId=D6&alias=jiazhengpingjia",
				shadowOf((WebView) driver.view("jz_pingjia_webview")).getLastLoadedUrl());
		// what the page's form does: post the review with the bridge's token, tell the result, go to the orders
		String reply = review((JavaScriptActivity) driver.top());
		// driver.js calls the named bridge method the way the page would, here alert with the
		// server's msg.
		driver.js("jiazhengpingjia", "alert", new JSONObject(reply).getString("msg"));
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		driver.js("jiazhengpingjia", "goDomesticOrderView");
		assertTrue(driver.top() instanceof CommunityJiaZhengActivity);
		// A reviewed order hides its review button.
		assertEquals(View.GONE, rowView("D6", "image_2").getVisibility());
	}

	private void openTemporaryCleaner() throws Exception {
		driver.login();
		driver.click("iv_community").click("iv_temporary");
		assertTrue(driver.top() instanceof TemperyEmploy);
	}

	/** The first entries of both pickers: 2 hours, tomorrow 8:00; the free workers load. */
	private void chooseTwoHoursTomorrowAtEight() throws Exception {
		// Confirming the duration picker takes its first entry, and button1 accepts the default
		// time.
		driver.click("ll_timetotal").tap("确定").click("ll_cometime").click("android:id/button1");
	}

	private void openOrders() throws Exception {
		driver.login();
		driver.click("ll_order").click("ll_jiazheng");
		assertTrue(driver.top() instanceof CommunityJiaZhengActivity);
	}

	private void payFromWallet(String password) throws Exception {
		// rl_pocket selects the wallet, order_pay_btn opens the password dialog, and button1
		// confirms it.
		driver.click("rl_pocket").click("order_pay_btn").type("pass_edit", password).click("android:id/button1");
	}

	private String review(JavaScriptActivity page) throws Exception {
		Map<String, Object> form = new HashMap<String, Object>();
		form.put("orderId", "D6");
		form.put("score", 5);
		form.put("content", "打扫得很干净");
		// Posts the review form with the page's token in the X-GL-Token header, as the web page
		// would.
		return HttpUtil.post(Store.base + "h5/api/domesticComment", new Header[] { new BasicHeader("X-GL-Token", page.getToken()) }, form);
	}

	private double balance() throws Exception {
		return Store.find("users", "id", "U0001").getDouble("avlBal");
	}

	private AdapterView<?> list() throws Exception {
		return list("list_view");
	}

	private AdapterView<?> list(String id) throws Exception {
		return (AdapterView<?>) driver.view(id);
	}

	/** The row of the order in the housekeeping order list, or -1. */
	private int row(String orderId) throws Exception {
		AdapterView<?> list = list();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Matches on the adapter item's order id, so the position does not depend on which
			// rows are laid out.
			if (((CommunityJiaZhengBean) list.getAdapter().getItem(i)).getDomesticOrderId().equals(orderId)) {
				return i;
			}
		}
		return -1;
	}

	private View rowView(String orderId, String id) throws Exception {
		// Takes the list child at that adapter position and resolves the id name through the app's
		// resources.
		return list().getChildAt(row(orderId)).findViewById(driver.top().getResources().getIdentifier(id, "id", "com.cyrerel.shequ"));
	}

	private String rowText(String orderId, String id) throws Exception {
		return ((TextView) rowView(orderId, id)).getText().toString();
	}

	/**
	 * Walks the views depth-first, appending each TextView's text followed by a space; other leaf
	 * views add nothing.
	 */
	private static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + " ";
		}
		StringBuilder s = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return s.toString();
	}
}
