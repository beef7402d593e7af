/*
 * Drives the wallet screens through the app's UI with the inherited driver. Each test logs a
 * seeded user in and clicks from the My tab into the balance, bank-card or points screens. It then
 * checks texts, list rows and toasts against fixed expected values. The private helpers read rows
 * straight from a list's adapter, so rows not laid out on screen can be checked too. pages()
 * reaches the list inside each ViewPager page's fragment. Tests that change data (withdraw, add or
 * unbind a card) then check the balance or list that shows the change.
 */
package com.cyrerel.shequ.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import com.cyrerel.shequ.devtools.AppDriver;
import com.cyrerel.shequ.devtools.AppTest;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Balance and top-up, withdraw, bank cards, points. */
public class WalletAndPointsTest extends AppTest {

	/** The text of view id in row pos of a list. */
	private String row(String listId, int pos, String id) throws Exception {
		// Finds the list by id name through the driver, so it is the one in the topmost window
		// that shows it, then hands on to the static overload.
		return row((AdapterView<?>) driver.view(listId), pos, id);
	}

	/**
	 * Builds the row afresh from the adapter with no recycled view, so rows off screen can be
	 * read. The id is resolved by name in the app's package, and a name that finds no view in the
	 * row makes this throw.
	 */
	private static String row(AdapterView<?> list, int pos, String id) {
		TextView v = list.getAdapter().getView(pos, null, list)
				.findViewById(list.getResources().getIdentifier(id, "id", "com.cyrerel.shequ"));
		return v.getText().toString();
	}

	/**
	 * Counts the adapter's items, not the rows laid out on screen.
	 */
	private int rows(String listId) throws Exception {
		return ((AdapterView<?>) driver.view(listId)).getAdapter().getCount();
	}

	/**
	 * Logs the default seeded user in and goes from the My tab through the wallet to the balance
	 * screen. The tests that start here expect ￥1000.00 on it.
	 */
	private void openBalance() throws Exception {
		driver.login();
		driver.click("ll_my").click("ll_mypocket").click("yue_linear");
	}

	@Test
	public void balanceHistoryPagesAndATopUpStaysUnpaid() throws Exception {
		openBalance();
		assertEquals("￥1000.00", driver.text("tv_money"));
		// The history's first load holds 10 rows.
		driver.click("tv_jiaofei");
		assertEquals(10, rows("lv_list"));
		assertEquals("- 13.00", row("lv_list", 0, "tv_money"));
		assertEquals("+ 1000.00", row("lv_list", 1, "tv_money"));
		// Pulling up loads more, and 10 rows become 12, so the second load is appended after the
		// first rather than replacing it.
		driver.pull("pull_refresh_scrollview", true);
		assertEquals(12, rows("lv_list"));
		assertEquals("钱包充值", row("lv_list", 11, "tv_content"));
		driver.back();

		// A top-up of 50 opens the pay screen showing ￥50.00. The first pay click comes before a
		// method is chosen; rl_zhifubao is then picked and paying again ends in the failure toast.
		driver.click("btn_chongzhi").type("et_chongzi", "50").click("login_btn");
		assertTrue(driver.top() instanceof PayMoney_ChongzhiActivity);
		assertEquals("确认支付￥50.00", driver.text("order_pay_btn"));
		driver.click("order_pay_btn");
		driver.click("rl_zhifubao").click("order_pay_btn");
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		// Two backs return to the balance screen. The unchanged balance, and - 13.00 still being
		// the top history row, show the failed top-up was neither credited nor listed.
		driver.back().back();
		assertEquals("￥1000.00", driver.text("tv_money"));
		driver.click("tv_jiaofei");
		assertEquals("- 13.00", row("lv_list", 0, "tv_money"));
	}

	@Test
	public void withdrawLowersTheBalanceAndIsListed() throws Exception {
		openBalance();
		driver.click("btn_tixian").click("tixian_into").click("choice_linear");
		assertEquals("招商银行(1234)", driver.text("tv_card"));
		// A 300 withdrawal confirmed with the pay password through the dialog's positive button
		// (android:id/button1) returns to ZhangHuYuE with 1000 - 300 = 700.
		driver.type("et_money", "300").click("oks_btn").type("pass_edit", "123456").click("android:id/button1");
		assertEquals("提现申请已提交", ShadowToast.getTextOfLatestToast());
		assertTrue(driver.top() instanceof ZhangHuYuE);
		assertEquals("￥700.00", driver.text("tv_money"));

		driver.click("btn_tixian");
		// The withdraw screen now offers 700 as available, and its history has 3 rows with the new
		// 300 withdrawal first.
		assertEquals("￥700.00", driver.text("tv_keti"));
		driver.click("tv_jiaofei");
		assertEquals(3, rows("mingxi_listview"));
		assertEquals("招商银行(1234)", row("mingxi_listview", 0, "yinhangka"));
		assertEquals("- 300.00", row("mingxi_listview", 0, "tv_money"));
	}

	@Test
	public void topUpWantsAnAmountAboveZeroAndWithdrawACardAtLeast200AndThePayPassword() throws Exception {
		openBalance();
		// Top-up checks run in order: an empty amount, then "." which passes as an amount but
		// counts as 0. The screen stays on ChongZhi.
		driver.click("btn_chongzhi").click("login_btn");
		assertEquals("请先输入金额", ShadowToast.getTextOfLatestToast());
		driver.type("et_chongzi", ".").click("login_btn");
		assertEquals("充值金额不能为0", ShadowToast.getTextOfLatestToast());
		assertTrue(driver.top() instanceof ChongZhi);
		driver.back();

		// Withdraw checks run in order: no card chosen, below 200 (150), above the 1000 balance
		// (1000.01, the smallest two-decimal amount past it), then a wrong pay password.
		driver.click("btn_tixian").type("et_money", "300").click("oks_btn");
		assertEquals("请选择提现到的银行卡", ShadowToast.getTextOfLatestToast());
		driver.click("tixian_into").click("choice_linear");
		driver.type("et_money", "150").click("oks_btn");
		assertEquals("最少提现金额为200！", ShadowToast.getTextOfLatestToast());
		driver.type("et_money", "1000.01").click("oks_btn");
		assertEquals("提现金额不可以大于余额！", ShadowToast.getTextOfLatestToast());
		driver.type("et_money", "300").click("oks_btn").type("pass_edit", "654321").click("android:id/button1");
		assertEquals("支付密码输入错误!", ShadowToast.getTextOfLatestToast());
		driver.back();
		// After all the rejected tries the balance is still 1000.00, so none of them moved money.
		assertEquals("￥1000.00", driver.text("tv_money"));
	}

	@Test
	public void withdrawWithoutACardAddsOneFirst() throws Exception {
		// This user has no card, so tixian_into opens AddYinHangKa instead of the chooser. After
		// binding, the chooser names the new card by its last four digits: 1222 from ...1111222.
		driver.login("13800002222");
		driver.click("ll_my").click("ll_mypocket").click("yue_linear");
		driver.click("btn_tixian").click("tixian_into");
		assertTrue(driver.top() instanceof AddYinHangKa);
		driver.type("et_kahao", "6222020200001111222").type("et_name", "李四").type("et_kaihus", "工商银行")
				.type("et_mobile", "13800002222").tap("同意").click("bangding_phone_btn");
		assertTrue(driver.top() instanceof ChoiceYinHangKaActivity);
		assertEquals("尾号1222储蓄卡", driver.text("tv_dec"));
	}

	@Test
	public void bankCardsAddWithTheAgreementThenUnbind() throws Exception {
		driver.login();
		driver.click("ll_my").click("ll_mypocket").click("bank_linear");
		// The default user starts with 2 cards, and row 1 is the one ending 5678.
		assertEquals(2, rows("lv_lists"));
		assertEquals("尾号5678储蓄卡", row("lv_lists", 1, "tv_dec"));

		driver.click("iv_add").click("tv_xieyi");
		assertEquals("用户协议", driver.text("tv_xiaoqu"));
		assertTrue(shadowOf((WebView) driver.view("webView")).getLastLoadedUrl().endsWith("/h5/protocol"));
		driver.back();
		// Binding a new card grows the list to 3 with it last. Opening row 2 shows its bank, its
		// last digits and the holder's name after a *.
		driver.type("et_kahao", "6222020200001111222").type("et_name", "张三").type("et_kaihus", "工商银行")
				.type("et_mobile", "13800001111").tap("同意").click("bangding_phone_btn");
		assertEquals("银行卡添加成功", ShadowToast.getTextOfLatestToast());
		assertEquals(3, rows("lv_lists"));

		driver.item("lv_lists", 2);
		assertEquals("工商银行", driver.text("tv_card"));
		assertEquals("尾号1222储蓄卡", driver.text("tv_dec"));
		assertEquals("*张三", driver.text("host_name"));
		// Unbinding with the right pay password returns to YinHangKa with the list back at 2.
		driver.click("jiechu_bangding").type("et_password", "123456").click("android:id/button1");
		assertEquals("解绑成功", ShadowToast.getTextOfLatestToast());
		assertTrue(driver.top() instanceof YinHangKa);
		assertEquals(2, rows("lv_lists"));
	}

	@Test
	public void aFirstCardAddedIsListed() throws Exception {
		driver.login("13800002222");
		driver.click("ll_my").click("ll_mypocket").click("bank_linear");
		// With no card, re_bank shows. Adding one returns to YinHangKa, which lists only that
		// card.
		assertTrue(driver.view("re_bank").isShown());
		driver.click("iv_add").type("et_kahao", "6222020200001111222").type("et_name", "李四").type("et_kaihus", "工商银行")
				.type("et_mobile", "13800002222").tap("同意").click("bangding_phone_btn");
		assertTrue(driver.top() instanceof YinHangKa);
		assertEquals(1, rows("lv_lists"));
		assertEquals("尾号1222储蓄卡", row("lv_lists", 0, "tv_dec"));
	}

	@Test
	public void addCardChecksTheFormAndACardAlreadyBoundAndUnbindWantsThePayPassword() throws Exception {
		driver.login();
		driver.click("ll_my").click("ll_mypocket").click("bank_linear").click("iv_add");
		// Form checks run in order: an empty number, the 15-digit 622588011234123 rejected as
		// wrong, the agreement unticked, then a number the toast reports as already bound. The
		// screen stays on AddYinHangKa.
		driver.click("bangding_phone_btn");
		assertEquals("银行卡不可以为空！", ShadowToast.getTextOfLatestToast());
		driver.type("et_kahao", "622588011234123").click("bangding_phone_btn");
		assertEquals("银行卡输入有误！", ShadowToast.getTextOfLatestToast());
		driver.type("et_kahao", "6225880112341234").type("et_name", "张三").type("et_kaihus", "招商银行")
				.type("et_mobile", "13800001111").click("bangding_phone_btn");
		assertEquals("必须选中同意协议！", ShadowToast.getTextOfLatestToast());
		driver.tap("同意").click("bangding_phone_btn");
		assertEquals("该银行卡已绑定", ShadowToast.getTextOfLatestToast());
		assertTrue(driver.top() instanceof AddYinHangKa);

		driver.back().item("lv_lists", 0);
		// Unbinding row 0 with a wrong password keeps BankXiangQingActivity on top, and back on
		// the list both cards remain.
		driver.click("jiechu_bangding").type("et_password", "654321").click("android:id/button1");
		assertEquals("支付密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(driver.top() instanceof BankXiangQingActivity);
		driver.back();
		assertEquals(2, rows("lv_lists"));
	}

	@Test
	public void pointsLogEarnedAndSpentAndTheRules() throws Exception {
		driver.login();
		driver.click("ll_my").click("ll_myjifen");
		assertEquals("500", driver.text("tv_jifen"));
		// The pages are read once here, so the later checks on pages[0] test that the same list
		// kept its earned rows through the pulls.
		ListView[] pages = pages();
		assertEquals("+600", row(pages[0], 0, "tv_jifen"));
		assertEquals(2, pages[0].getAdapter().getCount());
		assertEquals("-100", row(pages[1], 0, "tv_jifen"));
		assertEquals(2, pages[1].getAdapter().getCount());
		// more, then a refresh, on the earned page: still the earned log
		driver.pull("pull_refresh_scrollview", true).pull("pull_refresh_scrollview", false);
		assertEquals("+600", row(pages[0], 0, "tv_jifen"));
		// Clicking activity moves the pager to page 1, the spent page.
		driver.click("activity");
		assertEquals(1, ((ViewPager) driver.view("app_viewpage")).getCurrentItem());
		// turned, the spent page still shows the spent log
		driver.rotate();
		// After the rotation the pages array holds views of the destroyed screen, so the recreated
		// screen's laid-out rows are read through the driver instead.
		assertEquals("-100", driver.texts("lv_shouzu", "tv_jifen").get(0));

		driver.click("ll_guize");
		assertEquals("积分规则", driver.text("tv_xiaoqu"));
		assertTrue(shadowOf((WebView) driver.view("wv")).getLastLoadedUrl().endsWith("/h5/rule"));

		// without the server a refresh says so
		driver.back();
		// Stopping the server makes the next refresh fail with the network toast. This comes last,
		// so no later step in the test needs the server.
		AppDriver.stopServer();
		driver.pull("pull_refresh_scrollview", false);
		assertEquals("网络连接失败，请稍后重试", ShadowToast.getTextOfLatestToast());
	}

	/** The lists of the earned and the spent page, in page order. */
	private ListView[] pages() throws Exception {
		// Goes through each fragment the FragmentPagerAdapter gives for pages 0 and 1 and finds
		// lv_shouzu in its view. This reaches both lists, where driver.view would return only the
		// page in sight. It needs both fragments' views to exist.
		ViewPager vp = (ViewPager) driver.view("app_viewpage");
		ListView[] l = new ListView[2];
		for (int i = 0; i < 2; i++) {
			l[i] = (ListView) ((FragmentPagerAdapter) vp.getAdapter()).getItem(i).getView()
					.findViewById(vp.getResources().getIdentifier("lv_shouzu", "id", "com.cyrerel.shequ"));
		}
		return l;
	}
}
