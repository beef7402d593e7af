/*
 * Drives the property-centre screens end to end through the shared driver, checking both what the
 * screens show and the records in the server's Store. Fee tests tick a due bill, pay it, then read
 * the due list, the payment records and the wallet and points shown on the "my" tab. Other tests
 * cover paging, failed payments, notices and activities, and the dial intents. Every test logs in
 * first. The asserted balances work out from a wallet of 1000 yuan and 500 points.
 */
package com.cyrerel.shequ.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import com.cyrerel.shequ.R;
import com.cyrerel.shequ.devtools.AppDriver;
import com.cyrerel.shequ.devtools.AppTest;
import java.util.Arrays;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import server.Store;

/** Property and parking fees, notices and activities, calls to the community, payment records. */
public class PropertyJobsTest extends AppTest {

	/** From the home tab through the property centre to the payment screen, the first due bill chosen. */
	private void toPayment(String fee, String next) throws Exception {
		driver.login();
		driver.click("iv_centerproperty").click(fee);
		driver.click("checkbox").click(next);
		driver.click("order_pay_btn");
		// Callers pick a payment channel only after this point, so the pay screen must be on top.
		assertTrue(driver.top() instanceof PayMoneyActivity);
	}

	private void payWithTheWallet(String password) throws Exception {
		// Chooses the wallet row, submits, types the password into the dialog and presses its
		// positive button; a wrong or empty password leaves the pay screen on top.
		driver.click("rl_pocket").click("order_pay_btn").type("pass_edit", password).click("android:id/button1");
	}

	@Test
	public void payThePropertyFeeWithTheWalletAndPoints() throws Exception {
		driver.login();
		driver.click("iv_centerproperty").click("jiao_wuye_fei_image");
		// Three property bills are due at the start, oldest first.
		assertEquals(Arrays.asList("2026-09", "2026-10", "2026-11"), driver.texts("list_view", "tv_date"));
		driver.click("checkbox").click("wuyefei_next_btn");
		assertEquals("￥128.50", driver.text("co_paymoney"));
		driver.click("order_pay_btn");

		// more points than the 500 held: the field keeps to them, 100 points a yuan
		driver.click("rl_pocket").type("jifen_msg", "600").settle(300);
		assertEquals("500", driver.text("jifen_msg"));
		// 500 points at 100 a yuan take 5 yuan off, so 128.50 − 5.00 = 123.50 is charged to the
		// wallet.
		assertEquals("￥123.50", driver.text("shiji_zhifu"));
		driver.click("order_pay_btn").type("pass_edit", "123456").click("android:id/button1");

		// A successful payment lands on the bill records, with the newest entry first.
		assertTrue(driver.top() instanceof WuYeBillActivity);
		assertEquals("2026-09", driver.texts("lv_billmenu", "day").get(0));
		assertEquals("-128.50", driver.texts("lv_billmenu", "tv_money").get(0));
		driver.back();
		// The paid month has left the due list, so two remain.
		assertEquals(Arrays.asList("2026-10", "2026-11"), driver.texts("list_view", "tv_date"));
		// the title's link to the payment records
		assertEquals("缴费记录", driver.text("tv_jiaofei"));
		driver.click("tv_jiaofei");
		// Two entries: the one already on record plus the one just paid.
		assertEquals(Arrays.asList("-128.50", "-128.50"), driver.texts("lv_billmenu", "tv_money"));
		// Three steps back reach the main screen, whose "my" tab shows the wallet and points.
		driver.back().back().back().click("ll_my");
		// 1000 − 123.50 = 876.50 is left, and all 500 points are spent.
		assertEquals("￥876.50", driver.text("tv_mypocket"));
		assertEquals("0", driver.text("tv_myjifen"));
	}

	@Test
	public void payTheParkingFeeWithTheWallet() throws Exception {
		driver.login();
		driver.click("iv_centerproperty").click("jiao_parking_fei_image");
		assertEquals(Arrays.asList("2026-10", "2026-11"), driver.texts("parking_msg_list", "tv_date"));
		driver.click("checkbox").click("parking_next_btn");
		assertEquals("浙A12345", driver.text("co_huzhu"));
		assertEquals("￥150.00", driver.text("co_paymoney"));
		driver.click("order_pay_btn");
		payWithTheWallet("123456");

		assertTrue(driver.top() instanceof WuYeBillActivity);
		// The new parking payment for 2026-10 heads the records, above the one already there for
		// 2026-09.
		assertEquals(Arrays.asList("2026-10", "2026-09"), driver.texts("lv_billmenu", "day"));
		driver.back();
		assertEquals(Arrays.asList("2026-11"), driver.texts("parking_msg_list", "tv_date"));
		driver.back().back().click("ll_my");
		// 1000 − 150 = 850; no points were used, so 500 remain.
		assertEquals("￥850.00", driver.text("tv_mypocket"));
		assertEquals("500", driver.text("tv_myjifen"));
		// the payment records show it too
		driver.click("ll_mybill").click("ll_park");
		// Both parking payments appear here, each amount printed with one decimal.
		assertEquals(Arrays.asList("-150.0", "-150.0"), driver.texts("lv_billmenu", "tv_money"));
	}

	@Test
	public void parkingBillsPageOnAfterARefresh() throws Exception {
		// six bills due: five on the first page, one on the second
		for (int i = 3; i <= 6; i++) {
			// Round-tripping through toString gives an independent copy, so the puts below change
			// only the new bill and leave K2 as it was.
			JSONObject copy = new JSONObject(Store.find("parkingBills", "parkingFeeBillId", "K2").toString());
			// i runs from 3 to 6, giving four copies dated 2027-03 to 2027-06; with the two seeded
			// bills that makes six. The date string holds only while i stays a single digit.
			Store.add("parkingBills", copy.put("parkingFeeBillId", "K" + i).put("billDate", "2027-0" + i));
		}
		driver.login();
		driver.click("iv_centerproperty").click("jiao_parking_fei_image");
		assertEquals(5, driver.texts("parking_msg_list", "tv_date").size());
		// Pulling with true brings in the sixth bill; pulling with false reloads from the first
		// page, back to five.
		driver.pull("pull_refresh_scrollview", true);
		assertEquals(6, driver.texts("parking_msg_list", "tv_date").size());
		driver.pull("pull_refresh_scrollview", false);
		assertEquals(5, driver.texts("parking_msg_list", "tv_date").size());
		driver.pull("pull_refresh_scrollview", true);
		assertEquals(6, driver.texts("parking_msg_list", "tv_date").size());
	}

	@Test
	public void weChatAlipayAndPasswordMistakesLeaveTheBillDue() throws Exception {
		toPayment("jiao_wuye_fei_image", "wuyefei_next_btn");
		// WeChat is chosen at first; its stand-in never pays
		driver.click("order_pay_btn");
		assertTrue(driver.top() instanceof PayMoneyActivity);
		driver.click("rl_zhifubao").click("order_pay_btn");
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		// 654321 is not the wallet password; 123456 succeeds in the other tests.
		payWithTheWallet("654321");
		assertEquals("支付密码输入错误!", ShadowToast.getTextOfLatestToast());
		payWithTheWallet("");
		assertEquals("请输入支付密码", ShadowToast.getTextOfLatestToast());
		assertTrue(driver.top() instanceof PayMoneyActivity);

		// Two steps back pass the confirmation screen and reach the due list, where all three
		// months are still due.
		driver.back().back();
		assertEquals(Arrays.asList("2026-09", "2026-10", "2026-11"), driver.texts("list_view", "tv_date"));
		// the bill list reloaded: none is ticked
		driver.click("wuyefei_next_btn");
		assertEquals("请先选择账单", ShadowToast.getTextOfLatestToast());
		assertTrue(driver.top() instanceof WuYeOrderActivity);
	}

	@Test
	public void withoutAnAddressTheFeeScreenLeadsToAddingOne() throws Exception {
		// Logs in as a second account, which the test expects to have no address on file, so the
		// fee screen offers the add-address button.
		driver.login("13800002222");
		driver.click("iv_centerproperty").click("jiao_wuye_fei_image");
		driver.click("address_btn");
		assertTrue(driver.top() instanceof XinJianAdress);
	}

	@Test
	public void noticesAndActivitiesOpenTheirPages() throws Exception {
		driver.login();
		driver.click("iv_centerproperty");
		// The centre shows the first notice and the first activity as big tiles, with the rest
		// listed below each.
		assertEquals("停水通知", driver.text("tv_bigimg1"));
		assertEquals(Arrays.asList("电梯维护公告"), driver.texts("lv_list1", "tv_title"));
		assertEquals("端午包粽子活动", driver.text("tv_bigimg2"));
		assertEquals(Arrays.asList("亲子读书会"), driver.texts("lv_list2", "tv_title"));

		driver.click("iv_bigimg1");
		assertEquals("通知详情", driver.text("tv_xiaoqu"));
		// The detail web view is addressed by the notice's id in the query string.
		assertTrue(url().endsWith("?propertyNoticeActivityId=N1"));

		driver.back().click("iv_more2");
		assertEquals(Arrays.asList("端午包粽子活动", "亲子读书会"), driver.texts("lv_list", "tv_title"));
		// Opens the second row, the activity with id N5.
		driver.item("lv_list", 1);
		assertEquals("活动详情", driver.text("tv_xiaoqu"));
		assertTrue(url().endsWith("?propertyNoticeActivityId=N5"));

		// the notices tab: this community's only, and the keyword search
		driver.back().click("tongzhi");
		assertEquals(Arrays.asList("停水通知", "电梯维护公告"), driver.texts("lv_list", "tv_title"));
		// turned, the screen lists the same notices
		driver.rotate();
		assertEquals(Arrays.asList("停水通知", "电梯维护公告"), driver.texts("lv_list", "tv_title"));
		driver.type("et_search", "电梯").settle(500);
		assertEquals(Arrays.asList("电梯维护公告"), driver.texts("lv_list", "tv_title"));
		// left before the search's reply comes
		driver.hold().type("et_search", "停水").leave().click("iv_more1");
		// without the server a search says so
		AppDriver.stopServer();
		// This search runs on the list reached through iv_more1.
		driver.type("et_search", "停水").settle(500);
		assertEquals("网络连接失败，请稍后重试", ShadowToast.getTextOfLatestToast());
	}

	/** What the detail screen's web view loads. */
	private String url() throws Exception {
		// Reads the URL last loaded into the web view "wv" of the top screen, so callers must have
		// the detail screen open.
		return shadowOf((WebView) driver.view("wv")).getLastLoadedUrl();
	}

	@Test
	public void repairAndSecurityCallsDialTheCommunity() throws Exception {
		driver.login();
		driver.click("iv_centerproperty");
		// only the tiles the property centre binds
		assertNull(driver.top().findViewById(R.id.wuye_tousu_image));
		assertNull(driver.top().findViewById(R.id.parking_find_image));
		driver.click("wuguan_baoxiu_image").click("hujiao_baoan_image");
		// Each tile click should record one outgoing intent in driver.outside; two clicks give two
		// intents.
		assertEquals(2, driver.outside.size());
		for (Intent dial : driver.outside) {
			assertEquals(Intent.ACTION_DIAL, dial.getAction());
			// Both tiles dial the same community number.
			assertEquals("tel:88886666", dial.getDataString());
		}
	}

	@Test
	public void paymentRecordsListPropertyParkingAndWages() throws Exception {
		driver.login();
		driver.click("ll_my").click("ll_mybill").click("ll_wuye");
		// One property payment is on record, its fee items joined by a comma.
		assertEquals(Arrays.asList("物业费,公摊电费"), driver.texts("lv_billmenu", "tv_content"));
		assertEquals(Arrays.asList("-128.50"), driver.texts("lv_billmenu", "tv_money"));
		// The "activity" tab switches the records to parking.
		driver.click("activity");
		assertEquals(Arrays.asList("停车费"), driver.texts("lv_billmenu", "tv_content"));
		assertEquals(Arrays.asList("2026-09"), driver.texts("lv_billmenu", "day"));

		// Goes back to the bill menu, then opens the wages records.
		driver.back().click("ll_salary");
		assertEquals(Arrays.asList("JZ0004-十一月工资-刘阿姨"), driver.texts("lv_billmenu", "tv_content"));
		assertEquals(Arrays.asList("-4500.00"), driver.texts("lv_billmenu", "tv_money"));
	}
}
