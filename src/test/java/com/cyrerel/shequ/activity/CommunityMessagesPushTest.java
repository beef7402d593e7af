/*
 * Covers choosing a community, the message list and its paging, push messages that force a logout,
 * and the floating dial button, all driven through AppTest's driver. Toasts and dialogs are read
 * through Robolectric shadows and login state through SharePreferenceUtils. A community choice is
 * checked on screen, in the building list stored through AddressListServies, and again after a
 * second login.
 */
package com.cyrerel.shequ.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;
import com.cyrerel.shequ.db.AddressListServies;
import com.cyrerel.shequ.devtools.AppTest;
import com.cyrerel.shequ.utils.SharePreferenceUtils;
import java.util.Arrays;
import java.util.HashSet;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Choosing the community, messages, the push logout, the floating call button. */
public class CommunityMessagesPushTest extends AppTest {

	/**
	 * Casts the view with the given id name on the top screen to a ListView.
	 */
	private ListView list(String id) throws Exception {
		return (ListView) driver.view(id);
	}

	@Test
	public void switchingTheCommunityFromTheTitleKeepsItForTheNextLogin() throws Exception {
		driver.login();
		driver.click("ll_moment").click("tv_title");
		assertTrue(driver.top() instanceof ChoseCommunityActivity);
		// Two communities are listed; typing a search and settling for 500 ms leaves the single
		// match.
		assertEquals(2, list("lv_xiaoqu").getCount());

		driver.type("et_search", "翠苑").settle(500);
		assertEquals(1, list("lv_xiaoqu").getCount());
		driver.item("lv_xiaoqu", 0);
		assertTrue(driver.top() instanceof MainActivity);
		assertEquals("翠苑新村", driver.text("tv_community"));
		// the new community's buildings replace the old ones for new addresses
		assertEquals(new HashSet<Integer>(Arrays.asList(2, 5)),
				new HashSet<Integer>(new AddressListServies(driver.top()).selectComlumn()));

		// Logging in again restores the chosen community rather than the seeded one.
		driver.login();
		assertEquals("翠苑新村", driver.text("tv_community"));
	}

	@Test
	public void backWithoutACommunityLeadsToLogin() throws Exception {
		driver.start(new Intent(RuntimeEnvironment.getApplication(), ChoseCommunityActivity.class));
		// Going back from the chooser with no community set shows a toast, opens the login screen
		// and stores the login preference as "false".
		driver.back();
		assertEquals("点击两次重新登陆", ShadowToast.getTextOfLatestToast());
		assertTrue(driver.top() instanceof LoginActivity);
		assertEquals("false", SharePreferenceUtils.read("login", driver.top()));
	}

	@Test
	public void messagesShowTheLoginFirstAndPageOnPullUp() throws Exception {
		driver.login();
		driver.click("iv_public_msg");
		assertTrue(driver.top() instanceof PublicMessageActivity);
		ListView messages = list("list_view");
		// The first page shows five messages; a pull-up adds two for seven in all.
		assertEquals(5, messages.getCount());
		// the login just made is the newest message
		TextView first = (TextView) messages.getChildAt(0).findViewById(com.cyrerel.shequ.R.id.tv_type);
		assertEquals("设备登录", first.getText().toString());

		driver.pull("pull_refresh_scrollview", true);
		assertEquals(7, messages.getCount());
		// The seventh row is built through the adapter's getView, because it may not be laid out
		// as a child of the list.
		TextView last = (TextView) messages.getAdapter().getView(6, null, messages).findViewById(com.cyrerel.shequ.R.id.tv_content);
		assertEquals("欢迎使用社区服务", last.getText().toString());
	}

	@Test
	public void thePushLogoutLeadsToLoginAndMessagesAskForIt() throws Exception {
		driver.login();
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		// A bizCode 2 push raises no dialog: the latest dialog is still the same object and the
		// user stays logged in.
		driver.push("{\"bizCode\":2,\"text\":\"其他通知\"}");
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("true", SharePreferenceUtils.read("login", driver.top()));

		// A bizCode 1 push shows its text in a dialog and clears the login flag and the stored
		// user id to an empty string before the user taps anything.
		driver.push("{\"bizCode\":1,\"text\":\"您的账号已在其他设备登录\"}");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您的账号已在其他设备登录", shadowOf(dialog).getMessage().toString());
		assertEquals("false", SharePreferenceUtils.read("login", driver.top()));
		assertEquals("", SharePreferenceUtils.readUser("id", driver.top()));

		// button1 is the dialog's positive button. Going back from login returns to the main
		// screen, where the message entry then demands a login.
		driver.click("android:id/button1");
		assertTrue(driver.top() instanceof LoginActivity);
		driver.click("iv_backs");
		assertTrue(driver.top() instanceof MainActivity);
		driver.click("ll_moment").click("iv_listdown").click("ll_message");
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertTrue(driver.top() instanceof LoginActivity);
	}

	@Test
	public void theFloatingButtonDialsTheServiceNumber() throws Exception {
		driver.login();
		driver.click("btnMain");
		// This button dials the service number written with dashes, unlike the service page's
		// plain digits.
		Intent dial = driver.outside.get(driver.outside.size() - 1);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-800-1234", dial.getDataString());
	}
}
