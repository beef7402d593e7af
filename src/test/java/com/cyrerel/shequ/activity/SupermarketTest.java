/*
 * Exercises the supermarket flow through the driver, checking screens, toasts and the server's
 * Store records. Product pages are web views, so tests read the URLs those views load and call the
 * page bridge through driver.js in place of page script. Cart, checkout and pay tests follow one
 * path from the cart to the payment screen and on to the order list. Order tests walk the seeded
 * orders, whose list positions shift as orders are cancelled, finished or deleted, so each row
 * index asserted depends on the steps before it. Wallet checks start from 1000.
 */
package com.cyrerel.shequ.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import com.cyrerel.shequ.devtools.AppTest;
import com.cyrerel.shequ.utils.HttpUtil;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import server.Store;

/** Browse and search products, cart, order and pay, manage supermarket orders. */
public class SupermarketTest extends AppTest {

	private static JSONObject order(String id) throws Exception {
		// Returns null once the order has been deleted, which the last order test relies on.
		return Store.find("shoppingOrders", "shoppingOrderId", id);
	}

	private static double balance() throws Exception {
		// Reads user U0001's wallet balance straight from the store, whatever the screens show.
		return Store.find("users", "id", "U0001").getDouble("avlBal");
	}

	/** The status labels of the order list's rows, in order. */
	private String statuses() throws Exception {
		return String.join(" ", driver.texts("list_view", "tv_pay_state"));
	}

	/** The count row pos of a cart list shows. */
	private String count(String list, int pos) throws Exception {
		// getChildAt counts only laid-out rows, so pos is a row on screen, not an adapter
		// position.
		return ((TextView) ((ListView) driver.view(list)).getChildAt(pos).findViewById(com.cyrerel.shequ.R.id.et_count)).getText().toString();
	}

	private String product(String page, String id) {
		// Built from Store.base so it matches the URLs the product pages load.
		return Store.base + "h5/product/" + page + "?productId=" + id;
	}

	@Test
	public void browseSearchAndAddToCart() throws Exception {
		driver.login();
		driver.click("iv_shandian");
		assertTrue(driver.top() instanceof SuperMarketActivity);
		// The home tab's web view loads the mall index page.
		assertTrue(shadowOf((WebView) driver.view("emallsMain")).getLastLoadedUrl().endsWith("h5/mall?alias=emallsIndex"));
		driver.click("ll_servies");
		assertTrue(shadowOf((WebView) driver.view("productclassify")).getLastLoadedUrl().endsWith("h5/classify?alias=productClassify"));
		// Switching tabs hides the home web view.
		assertFalse(driver.top().findViewById(com.cyrerel.shequ.R.id.emallsMain).isShown());
		// back from the cart tab's screen: the home page
		driver.click("ll_my").back();
		assertTrue(driver.view("emallsMain").isShown());

		// The search answers after a pause, hence settle; one character matches one product.
		driver.click("ll_search").type("et_search", "薯").settle(500);
		assertEquals("薯片", driver.text("tv_product_name"));
		driver.type("et_search", "薯条").settle(500);
		// A longer term with no match empties the list.
		assertTrue(driver.texts("lv_list", "tv_product_name").isEmpty());
		driver.type("et_search", "薯").settle(500);
		driver.item("lv_list", 0);
		assertTrue(driver.top() instanceof ProductListActivity);
		// The chosen product's name goes into the list page's query, percent-encoded.
		assertTrue(shadowOf((WebView) driver.view("product_list")).getLastLoadedUrl().endsWith("h5/productList?productName=%E8%96%AF%E7%89%87&alias=productList"));

		// Calls the page bridge as the list page's script would, passing the product's three page
		// URLs and its id.
		driver.js("productList", "goProductView", product("info", "P4"), product("desc", "P4"), product("comments", "P4"), "P4");
		assertTrue(driver.top() instanceof ProductDetialActivity);
		assertTrue(shadowOf((WebView) driver.view("productinfo")).getLastLoadedUrl().endsWith("info?productId=P4&alias=productInfo"));
		// turned on each tab, the screen is made again
		for (String tab : new String[] { "ll_product", "ll_detail", "ll_comment" }) {
			driver.click(tab).rotate();
		}
		// The quantity starts at 1, and two increments make 3 before the add.
		driver.click("iv_add").click("iv_add").click("ll_addche");
		assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());

		driver.click("gouwu_iv");
		assertTrue(driver.top() instanceof GouWuCheActivity);
		ListView sameDay = (ListView) driver.view("lv_dr");
		// The same-day list has two rows, with the added item second holding all three units.
		assertEquals(2, sameDay.getChildCount());
		assertEquals("薯片", ((TextView) sameDay.getChildAt(1).findViewById(com.cyrerel.shequ.R.id.tv_title)).getText().toString());
		assertEquals("3", ((TextView) sameDay.getChildAt(1).findViewById(com.cyrerel.shequ.R.id.et_count)).getText().toString());
	}

	@Test
	public void browsingRulesQuantityAndLoginChecks() throws Exception {
		// Starts straight at the main screen without logging in, so cart actions must send the
		// user to log in.
		driver.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		driver.click("iv_fruit");
		// The fruit tile opens the product list filtered by its category id.
		assertTrue(shadowOf((WebView) driver.view("product_list")).getLastLoadedUrl()
				.endsWith("h5/productList?productCategoryId=44a55b404bcf437384653c44178f9c22&alias=productList"));
		driver.js("productList", "goProductView", product("info", "P1"), product("desc", "P1"), product("comments", "P1"), "P1");
		driver.click("iv_jianqu");
		// Decrementing from 1 is refused and the count stays at 1.
		assertEquals("商品数量不能少于1", ShadowToast.getTextOfLatestToast());
		assertEquals("1", driver.text("tv_count"));
		driver.click("ll_addche");
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		driver.click("gouwu_iv");
		assertTrue(driver.top() instanceof LoginActivity);
	}

	@Test
	public void cartOrderToAPickedAddressAndWalletPayment() throws Exception {
		// Adds a second, non-default address for the same user and community, so the picker has
		// one to choose.
		Store.add("addresses", new JSONObject("{userAddressId:A9,userId:U0001,serviceCommunityId:SC01,contractName:李四,mobile:'13900009999',"
				+ "floorNum:1,roomNum:101,detailAddress:阳光花园1号101室,isDefault:0}"));
		driver.login();
		driver.click("iv_shandian").click("ll_my");
		assertTrue(driver.top() instanceof GouWuCheActivity);
		// Three cart items come to 98.80 in total.
		assertEquals("去结算(3)", driver.text("tv_count"));
		assertEquals("￥98.80元", driver.text("tv_prices"));
		driver.click("tv_count");
		assertTrue(driver.top() instanceof ShangChaoConfirmOrderActivity);
		assertEquals("张三", driver.text("tv_name"));
		// Picks the second address row, the one just added.
		driver.click("choiceaddress_linear").item("shouhuo_address_listview", 1);
		assertEquals("李四", driver.text("tv_name"));
		// The phone number is shown with its middle four digits masked.
		assertEquals("139****9999", driver.text("huzhu_name"));
		driver.type("ed_user_liuyan", "放门口").click("ok_order_relative");

		assertTrue(driver.top() instanceof PayMoney_SuperMarketActivity);
		assertEquals("￥98.80", driver.text("pay_money_price"));
		// Here the password dialog is confirmed by its button text.
		driver.click("rl_pocket").click("order_pay_btn").type("pass_edit", "123456").tap("确定");
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertTrue(driver.top() instanceof CommunitySupermarketActivity1);
		assertEquals("待收货", driver.text("tv_pay_state"));
		assertEquals("￥98.80", driver.text("tv_total_price"));
		// 1000 − 98.80 = 901.20 is left in the wallet.
		assertEquals(901.20, balance(), 0.001);
		// Index 6 is the seventh order, the one just placed after the six seeded ones.
		JSONObject o = Store.items("shoppingOrders").get(6);
		// The stored order keeps the picked address, the typed remark and pay mode 1; a cash order
		// below gets 2.
		assertEquals("阳光花园1号101室 放门口 1", o.getString("receiverAddr") + " " + o.getString("orderRemark") + " " + o.getString("onlineOfflinePay"));

		// back on the cart, reloaded: the ordered items left it
		driver.back();
		assertTrue(driver.top() instanceof GouWuCheActivity);
		// The ordered items have left the cart, so its empty view shows.
		assertTrue(driver.view("ll_empty").isShown());
	}

	@Test
	public void paymentRulesPasswordOfflineAndUnpaidStandIns() throws Exception {
		// Setting the flag to "0" makes the wallet path ask for a payment password first.
		Store.find("users", "id", "U0001").put("isSetPayPwd", "0");
		driver.login();
		driver.click("ll_order").click("ll_shangchao");
		// Row 0 is the unpaid order SO3.
		driver.row("list_view", 0, "single_relative");
		assertTrue(driver.top() instanceof ConfirmOrderDaiZhiFuActivity);
		assertEquals("SC0003", driver.text("tv_order_id"));
		driver.click("ll_pay");
		assertEquals("￥12.00", driver.text("pay_money_price"));
		driver.click("rl_pocket").click("order_pay_btn");
		assertTrue(driver.top() instanceof SetPayPassActivity);
		// The password set here is abc123, so the 123456 typed later is wrong.
		driver.type("pay_password", "abc123").type("pay_password_ok", "abc123").click("set_ok");
		// back on the pay screen its button is ready again; the order's row leads to the same pay screen
		assertTrue(driver.top() instanceof PayMoney_SuperMarketActivity);
		assertEquals("确定支付 true", driver.text("order_pay_btn") + " " + driver.view("order_pay_btn").isClickable());
		// The row's second button opens the same pay screen with the same amount.
		driver.back().row("list_view", 0, "iv_two");
		assertEquals("￥12.00", driver.text("pay_money_price"));

		driver.click("rl_zhifubao").click("order_pay_btn");
		assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
		driver.click("rl_weixin").click("order_pay_btn");
		driver.click("rl_pocket").click("order_pay_btn").type("pass_edit", "123456").tap("确定");
		assertEquals("支付密码输入错误!", ShadowToast.getTextOfLatestToast());
		// After the failed channels and the wrong password, the order is still at status 1 and the
		// wallet is unchanged.
		assertEquals(1, order("SO3").getInt("orderStatus"));
		assertEquals(1000.0, balance(), 0.001);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Cash on delivery places the order without touching the wallet.
		driver.click("rl_xianjin").click("order_pay_btn");
		assertEquals("下单成功，请在收货时付款", ShadowToast.getTextOfLatestToast());
		assertTrue(driver.top() instanceof CommunitySupermarketActivity1);
		assertEquals("2 2", order("SO3").getInt("orderStatus") + " " + order("SO3").getString("onlineOfflinePay"));
		assertEquals(1000.0, balance(), 0.001);
		// paid on delivery: the row offers no receipt confirmation, the detail names the cash payment
		assertEquals(View.INVISIBLE, ((ListView) driver.view("list_view")).getChildAt(0).findViewById(com.cyrerel.shequ.R.id.iv_one).getVisibility());
		driver.row("list_view", 0, "single_relative");
		assertEquals("现金支付", driver.text("tv_pay_size"));
	}

	@Test
	public void cartRulesQuantityEmptySelectionAndDelete() throws Exception {
		driver.login();
		driver.click("iv_shandian").click("ll_my");
		driver.row("lv_sd", 0, "iv_add");
		// The count goes from 2 to 3, and the store's cart record follows.
		assertEquals("3", count("lv_sd", 0));
		assertEquals(3, Store.find("carts", "shoppintCartId", "CT1").getInt("productCount"));
		// a count typed in the row's dialog that the server refuses (the row left the cart on another phone): the row keeps its own
		Store.remove("carts", Store.find("carts", "shoppintCartId", "CT2"));
		// Opens the row's count dialog and confirms 5 for CT2, the record just removed from the
		// store.
		driver.row("lv_dr", 0, "et_count").type("edt", "5").tap("确定");
		assertEquals("购物车商品不存在", ShadowToast.getTextOfLatestToast());
		assertEquals("1", count("lv_dr", 0));

		// With every row ticked, checkout is refused and the cart stays open.
		driver.click("cb_allchose").click("tv_count");
		assertEquals("选择的订单不能为空或者包含下架商品", ShadowToast.getTextOfLatestToast());
		assertTrue(driver.top() instanceof GouWuCheActivity);

		// Ticks all again, then deletes; confirming empties both the screen and the store's carts.
		driver.click("cb_allchose").click("tv_delete").tap("确定");
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(driver.view("ll_empty").isShown());
		assertEquals(0, Store.items("carts").size());
	}

	/** What the review page's form sends (with the bridge's token), as the page would under a real WebView. */
	private void review(String orderId, String content) throws Exception {
		java.util.Map<String, Object> form = new java.util.HashMap<String, Object>();
		form.put("orderId", orderId);
		form.put("score", "4");
		form.put("content", content);
		// Posts with the top screen's request header, as the page's form would.
		HttpUtil.post(Store.base + "h5/api/productComment", HttpUtil.getHeader(driver.top()), form);
	}

	@Test
	public void manageOrdersFromTheOrdersTab() throws Exception {
		driver.login();
		driver.click("ll_order").click("ll_shangchao");
		assertTrue(driver.top() instanceof CommunitySupermarketActivity1);
		// The first page holds five orders; a refresh with true adds the sixth, a closed one.
		assertEquals("待支付 待收货 退款中 订单完成 订单失败", statuses());
		driver.pull("pull_refresh_scrollview", true);
		assertEquals("待支付 待收货 退款中 订单完成 订单失败 订单关闭", statuses());

		// cancel the unpaid order on its detail screen
		driver.row("list_view", 0, "single_relative");
		// Cancelling closes SO3 and returns to a reloaded first page of five.
		driver.click("ll_cancel").tap("确定");
		assertEquals("取消成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(driver.top() instanceof CommunitySupermarketActivity1);
		assertEquals("订单关闭 待收货 退款中 订单完成 订单失败", statuses());

		// confirm receipt from the row: finished, points earned
		driver.row("list_view", 1, "iv_one").tap("确定");
		assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("订单关闭 订单完成 退款中 订单完成 订单失败", statuses());
		assertEquals(501, Store.find("users", "id", "U0001").getInt("avlIntegration"));

		// review it on the review page, which then goes back to the orders
		driver.row("list_view", 1, "iv_one");
		assertTrue(driver.top() instanceof PingJiaActivity);
		assertTrue(shadowOf((WebView) driver.view("pingjia_web_view")).getLastLoadedUrl().endsWith("h5/product/comment?orderId=SO2&alias=pingjia"));
		review("SO2", "苹果很新鲜");
		// The page's bridge call returns to the order list, where the reviewed row's button is
		// hidden.
		driver.js("pingjia", "goShoppingOrderView");
		assertTrue(driver.top() instanceof CommunitySupermarketActivity1);
		View reviewed = ((ListView) driver.view("list_view")).getChildAt(1).findViewById(com.cyrerel.shequ.R.id.iv_one);
		assertEquals(View.INVISIBLE, reviewed.getVisibility());

		// a closed order is deleted straight from its row
		driver.row("list_view", 0, "iv_two");
		assertEquals("订单完成 退款中 订单完成 订单失败 订单关闭", statuses());
		assertEquals(null, order("SO3"));
	}

	@Test
	public void orderStatusScreensRefundAndDelete() throws Exception {
		driver.login();
		driver.click("ll_order").click("ll_shangchao");
		// Row 1 is SC0002, awaiting receipt and showing its buyer remark.
		driver.row("list_view", 1, "single_relative");
		assertTrue(driver.top() instanceof ConfirmOrderDaiFaHuoActivity);
		assertEquals("SC0002 待收货 放门口", driver.text("tv_order_id") + " " + driver.text("tv_order_state") + " " + driver.text("ed_user_liuyan"));
		driver.click("ll_shenqing_tuikuan");
		assertTrue(driver.top() instanceof ShenQingTuiKuanActivity);
		driver.click("tuikuan");
		// An empty reason is refused.
		assertEquals("退款原因必填！", ShadowToast.getTextOfLatestToast());
		driver.type("ed_tuikuan", "买多了").click("tuikuan").tap("确定");
		assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());
		// The order moves to status 4, and the reason is stored in its refund record.
		assertEquals("4 买多了", order("SO2").getInt("orderStatus") + " " + order("SO2").getJSONObject("shoppingOrderRefund").getString("refundReason"));
		assertTrue(driver.top() instanceof ConfirmOrderDaiFaHuoActivity);
		driver.back();
		driver.row("list_view", 1, "single_relative");
		// The same row now opens the refund-in-progress screen.
		assertTrue(driver.top() instanceof ConfirmOrderOrderTuiKuanActivity);
		assertEquals("SC0002 退款中", driver.text("tv_order_id") + " " + driver.text("tv_order_state"));
		driver.back();

		// the finished order: recommendations to add to the cart, its review page, delete
		driver.row("list_view", 3, "single_relative");
		assertTrue(driver.top() instanceof ConfirmOrderOrderFinishActivity);
		assertEquals("SC0001 订单完成", driver.text("tv_order_id") + " " + driver.text("tv_order_state"));
		// Adds the fourth recommendation, product P4, which becomes the cart's third record.
		driver.row("tuijian_show", 3, "iv_che");
		assertEquals("加入购物车成功", ShadowToast.getTextOfLatestToast());
		assertEquals("P4", Store.items("carts").get(2).getString("productId"));
		driver.click("ll_pingjia");
		assertTrue(driver.top() instanceof PingJiaActivity);
		// Back from the review page, the finished order is deleted.
		driver.back().click("ll_delete").tap("确定");
		assertEquals("操作成功！", ShadowToast.getTextOfLatestToast());

		// With that order gone, row 3 is now the failed order SC0005.
		driver.row("list_view", 3, "single_relative");
		assertTrue(driver.top() instanceof ConfirmOrderOrderFailActivity);
		assertEquals("SC0005", driver.text("tv_order_id"));
		driver.click("delete_dingdan").tap("确定");
		// Deleting it brings the sixth order, the closed SC0006, onto the page at row 3.
		assertEquals("待支付 退款中 退款中 订单关闭", statuses());
		driver.row("list_view", 3, "single_relative");
		assertTrue(driver.top() instanceof ConfirmOrderOrderCloseActivity);
		assertEquals("SC0006 订单关闭", driver.text("tv_order_id") + " " + driver.text("tv_order_state"));
		driver.click("delete_dingdans").tap("确定");
		// Three orders remain.
		assertEquals("待支付 退款中 退款中", statuses());
	}
}
