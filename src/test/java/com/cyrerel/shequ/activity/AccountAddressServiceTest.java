/*
 * Drives the account security, address, service, feedback, agreement and about screens through the
 * shared driver from AppTest. Each test then checks what the screens show, the latest toast
 * through ShadowToast, and the records the in-memory Store server holds. Tests that log in with
 * 13800002222 check user U0002, and tests using the default login check U0001. The helpers read a
 * user by id and list U0001's addresses as contact names with the default one starred, so an
 * address check is a single list compare.
 */
package com.cyrerel.shequ.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;
import com.cyrerel.shequ.R;
import com.cyrerel.shequ.db.AddressListServies;
import com.cyrerel.shequ.devtools.AppTest;
import com.cyrerel.shequ.utils.SharePreferenceUtils;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import server.Store;

/** Account and security, addresses, service and feedback, agreement and about. */
public class AccountAddressServiceTest extends AppTest {

	/**
	 * Toasts are not cleared between steps, so each check reads whatever the most recent action
	 * posted.
	 */
	private String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Returns the users record whose id field equals the given id, as Store.find looks it up.
	 */
	private static JSONObject user(String id) throws Exception {
		return Store.find("users", "id", id);
	}

	/** The contacts of the user's addresses as the server holds them, the default one marked with *. */
	private static List<String> addresses() throws Exception {
		// Keeps Store.mine's order and appends "*" only when isDefault is 1. For example, two
		// addresses with the second as default give [first, second*].
		List<String> l = new ArrayList<String>();
		for (JSONObject a : Store.mine("addresses", user("U0001"))) {
			l.add(a.getString("contractName") + (a.getInt("isDefault") == 1 ? "*" : ""));
		}
		return l;
	}

	@Test
	public void accountSecurityBindsTheMobileCertifiesSetsThePayPasswordAndLogsOut() throws Exception {
		// Before binding, the identity and pay password rows show their unset labels, which the
		// steps below change.
		driver.login("13800002222");
		driver.click("ll_my").click("ll_xinxi").click("zhanghu_anquan_btn");
		assertEquals("未认证", driver.text("tv_shenfen"));
		assertEquals("未设置", driver.text("tv_zhifu"));

		driver.click("ll_shouji").type("edit_phone", "13900002222").click("get_yanzheng");
		// After a code is requested, the button label becomes a countdown in parentheses and is
		// disabled; the pattern accepts any number of seconds.
		assertTrue(driver.text("get_yanzheng").matches("获取验证码\\(\\d+\\)"));
		assertFalse(driver.view("get_yanzheng").isClickable());
		// 246810 is the code the test server accepts; other tests show 111111 and 000000 being
		// refused.
		driver.type("edit_yanzheng", "246810").click("login_btn");
		assertTrue(driver.top() instanceof ZhangHuAnQuanActivity);
		// The bound mobile is masked, keeping the first three and last four digits.
		assertEquals("139****2222", driver.text("tv_shouji"));

		driver.click("ll_shenfen").type("et_name", "李四").type("et_card", "11010119950101002X").click("btn_yanzheng");
		assertEquals("已认证", driver.text("tv_shenfen"));
		driver.click("ll_shenfen");
		// The name is masked except for its last character. The 18-character card number keeps
		// only its first and last characters, so it shows 1, sixteen stars and X.
		assertEquals("*四", driver.text("tv_name"));
		assertEquals("1****************X", driver.text("tv_card"));
		driver.click("iv_backs");

		driver.click("ll_zhifu").type("pay_password", "abc123").type("pay_password_ok", "abc123").click("set_ok");
		// Setting a pay password returns to the account screen, which now shows a level instead of
		// the unset label.
		assertEquals("高", driver.text("tv_zhifu"));
		driver.click("ll_zhifu").click("modify_password_btn").type("old_pay_password", "abc123").type("new_pay_password", "abc456")
				.type("newok_pay_password", "abc456").click("modify_ok");
		assertEquals("支付密码修改成功", toast());
		// Reading the Store record shows that the changed password reached the server, not only
		// the screen.
		assertEquals("abc456", user("U0002").getString("payPwd"));

		// the back key leads to the account screen, which shows the name the identity check stored
		driver.back();
		assertEquals("李四", driver.text("xingming_text"));
		// The exit button logs out: the login screen opens and the login preference is stored as
		// the string "false".
		driver.click("zh_guanli_exit_btn");
		assertTrue(driver.top() instanceof LoginActivity);
		assertEquals("false", SharePreferenceUtils.read("login", driver.top()));
	}

	@Test
	public void aForgottenPayPasswordIsSetAnewAfterTheSmsCode() throws Exception {
		driver.login();
		driver.click("ll_my").click("ll_xinxi").click("zhanghu_anquan_btn").click("ll_zhifu").click("modify_password_btn");
		driver.type("old_pay_password", "654321").type("new_pay_password", "abc456").type("newok_pay_password", "abc456")
				.click("modify_ok");
		// The default user's current pay password is not 654321, so the modify screen refuses the
		// change and stays open.
		assertEquals("原支付密码错误", toast());
		driver.click("iv_backs").click("forget_password_btn");
		// The prompt embeds the last four digits of the bound mobile, here 1111.
		assertEquals("输入尾号1111接收到的验证码", driver.text("tv_dec"));
		driver.click("tv_yanzheng").type("et_yanzheng", "000000").click("btn_yanzheng");
		assertEquals("验证码输入错误", toast());
		driver.type("et_yanzheng", "246810").click("btn_yanzheng");
		assertTrue(driver.top() instanceof SetPayPassActivity);
		driver.type("pay_password", "123456").type("pay_password_ok", "123456").click("set_ok");
		// An all-digit password is refused; new123, which mixes letters and digits, is accepted
		// and stored on U0001.
		assertEquals("密码要设置为数字和英文的组合", toast());
		driver.type("pay_password", "new123").type("pay_password_ok", "new123").click("set_ok");
		assertTrue(driver.top() instanceof PayPasswordActivity);
		assertEquals("new123", user("U0001").getString("payPwd"));
	}

	@Test
	public void bindingAndIdentityRefuseAMissingFieldAWrongCodeAndATakenMobile() throws Exception {
		driver.login("13800002222");
		driver.click("ll_my").click("ll_xinxi").click("zhanghu_anquan_btn").click("ll_shouji").click("get_yanzheng");
		// With the mobile field empty, asking for a code is refused before anything is sent.
		assertEquals("请输入手机号！", toast());
		// 13800001111 already belongs to another account. A wrong code is refused first; the right
		// code then reaches the taken-mobile check, and U0002 keeps its old mobile.
		driver.type("edit_phone", "13800001111").click("get_yanzheng").type("edit_yanzheng", "111111").click("login_btn");
		assertEquals("请正确输入验证码！", toast());
		driver.type("edit_yanzheng", "246810").click("login_btn");
		assertEquals("该手机号已被绑定", toast());
		assertEquals("13800002222", user("U0002").getString("mobile"));

		// bangding_return goes back to the account screen. The empty name is rejected before the
		// card number is checked.
		driver.click("bangding_return").click("ll_shenfen").type("et_card", "11010119950101002X").click("btn_yanzheng");
		assertEquals("真实姓名不能为空", toast());
		driver.type("et_name", "李四").type("et_card", "1101011995010100XX").click("btn_yanzheng");
		// A card ending in XX fails the check, so the user stays on Personation and the server's
		// isCertification stays "0".
		assertEquals("姓名或身份证号不正确", toast());
		assertTrue(driver.top() instanceof Personation);
		assertEquals("0", user("U0002").getString("isCertification"));
	}

	@Test
	public void addressesAreAddedMadeDefaultEditedDeletedAndPicked() throws Exception {
		driver.login();
		// The address manager is reached from the temporary cleaner booking's address picker,
		// whose title reads as the service address.
		driver.click("iv_community").click("iv_temporary").click("ll_choice_address");
		assertEquals("服务地址", driver.text("tv_xiaoqu"));
		driver.click("guanli_linear");
		driver.click("add_adrdress").click("tv_hao");
		// Confirming each picker takes its first entry, which is building 1 and room 101, as the
		// next checks show.
		driver.tap("确定").click("tv_shi").tap("确定");
		assertEquals("1", driver.text("tv_hao"));
		assertEquals("101", driver.text("tv_shi"));
		driver.type("et_person", "李四").type("et_phone", "13900003333").click("tv_save");
		assertEquals("添加新地址成功！", toast());
		ListView list = (ListView) driver.view("guli_address_listview");
		// The seeded address plus the one just added.
		assertEquals(2, list.getCount());

		// row clicks the named child view inside the given row of the list.
		driver.row("guli_address_listview", 1, "mo_ren_shezhi");
		assertEquals("设置默认成功！", toast());
		// the first one made default again, then the second
		driver.row("guli_address_listview", 0, "mo_ren_shezhi");
		// Making the first address default again un-stars the second, so at most one address is
		// default on the server.
		assertEquals(List.of("张三*", "李四"), addresses());
		driver.row("guli_address_listview", 1, "mo_ren_shezhi");
		// Opening the edit screen for row 0 fills in the stored detailed address.
		driver.row("guli_address_listview", 0, "bianji_relative");
		assertEquals("阳光花园3号301室", driver.text("tv_address"));
		driver.type("et_person", "张三丰").click("tv_save");
		assertEquals("修改地址成功！", toast());
		// Editing a contact leaves the default flag where it was.
		assertEquals(List.of("张三丰", "李四*"), addresses());

		// The delete is confirmed in a dialog; the remaining address is the default one.
		driver.row("guli_address_listview", 1, "delete_relative").tap("确定");
		assertEquals(List.of("李四*"), addresses());
		driver.click("guanli_return");
		// Back in the picker, choosing the row returns to the booking screen and fills in its
		// address.
		driver.item("shouhuo_address_listview", 0);
		assertTrue(driver.top() instanceof TemperyEmploy);
		assertEquals("阳光花园1号101室", driver.text("tv_address"));
	}

	@Test
	public void deletingTheLastAddressShowsTheEmptyState() throws Exception {
		driver.login();
		// Starts the manager directly; settle(500) lets the list load before a row is clicked.
		driver.start(new Intent(driver.top(), GuanLiAddressActivity.class));
		driver.settle(500).row("guli_address_listview", 0, "delete_relative").tap("确定");
		assertEquals("删除地址成功！", toast());
		// With no addresses left, the empty-state view is shown and the list is hidden.
		assertTrue(driver.view("re_address").isShown());
		assertFalse(driver.top().findViewById(R.id.guli_address_listview).isShown());
	}

	@Test
	public void aNewAddressNeedsItsRoomAndBuildingsFromTheStoredCells() throws Exception {
		driver.login();
		driver.start(new Intent(driver.top(), GuanLiAddressActivity.class));
		// The room picker refuses to open until a building is chosen.
		driver.settle(500).click("add_adrdress").click("tv_shi");
		assertEquals("请先输入小区楼号", toast());
		driver.click("tv_hao").tap("确定").type("et_person", "李四").type("et_phone", "13900003333").click("tv_save");
		// A building without a room is refused on save, and the server still holds only the seeded
		// address.
		assertEquals("请选择详细地址！", toast());
		assertEquals(1, addresses().size());

		// After AddressListServies.delete() runs, tapping the building picker shows a toast and
		// sends the user to ChoseCommunityActivity instead.
		new AddressListServies(driver.top()).delete();
		driver.click("tv_hao");
		assertEquals("小区地址为空，请重新选择小区", toast());
		assertTrue(driver.top() instanceof ChoseCommunityActivity);
	}

	@Test
	public void theServiceNumberIsDialledAndFeedbackNeedsItsText() throws Exception {
		driver.login();
		driver.click("ll_my").click("ll_myserves").click("rl_phone");
		// driver.outside collects the intents that leave the app; the last one is the dial
		// request.
		Intent dial = driver.outside.get(driver.outside.size() - 1);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:4008001234", dial.getDataString());

		// A phone number alone is refused because the content is empty; the stored feedback
		// carries the logged-in user's id.
		driver.click("fankui_btn").type("et_phone", "13800001111").click("btn_sub");
		assertEquals("内容不能为空", toast());
		driver.type("et_content", "电梯经常停运").click("btn_sub");
		assertEquals("感谢您的反馈", toast());
		assertTrue(driver.top() instanceof FuWuAndFanKuiActivity);
		JSONObject f = Store.find("feedbacks", "feedbackContent", "电梯经常停运");
		assertEquals("U0001", f.getString("userId"));
	}

	@Test
	public void theAgreementNeedsNoLoginAndAnUpdateWhoseFileFailsTheCheckIsNotInstalled() throws Exception {
		// MainActivity is started without logging in. The agreement WebView loads the URL kept in
		// the USER_APP_PPROTOCOL_URL preference.
		driver.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
		driver.click("ll_my").click("ll_myxieyi");
		assertEquals(SharePreferenceUtils.read("USER_APP_PPROTOCOL_URL", driver.top()),
				shadowOf((WebView) driver.view("webView")).getLastLoadedUrl());

		driver.click("iv_backs").click("ll_myus").click("rl_updateVersion");
		// The progress TextView is taken before confirming because the dialog is dismissed when
		// the download ends.
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		TextView progress = (TextView) ask.findViewById(R.id.tv_showbar);
		driver.tap("确定");
		assertEquals("已下载100%", progress.getText().toString());
		assertFalse(ask.isShowing());
		// The downloaded file fails its check: a message dialog appears, no install intent leaves
		// the app, and no apk is kept on external storage.
		assertEquals("安装包校验失败", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertTrue(driver.outside.isEmpty());
		assertFalse(new File(android.os.Environment.getExternalStorageDirectory(), "JMSHEQU.apk").exists());
	}

	@Test
	public void withoutANewerVersionTheAppSaysItIsTheLatest() throws Exception {
		// Lowering the server's appVersion to 1 makes the update check report the app as current
		// instead of offering a download.
		Store.db.getJSONObject("appVersion").put("version", 1);
		driver.start(new Intent(RuntimeEnvironment.getApplication(), AboutUSActivity.class));
		driver.click("rl_updateVersion");
		assertEquals("当前为最新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
