/*
 * Covers the launch path. The splash screen hands over to login after a delay, and a successful
 * login opens the main screen with its four tabs. Backing out of the splash ends the app. The
 * login test also checks that failed attempts leave the stored login flag unset.
 */
package com.cyrerel.shequ.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.view.View;
import com.cyrerel.shequ.devtools.AppTest;
import com.cyrerel.shequ.utils.SharePreferenceUtils;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class StartPathTest extends AppTest {

	@Test
	public void startLeadsThroughLoginToTheFourTabs() throws Exception {
		driver.launch();
		assertTrue(driver.top() instanceof StartActivity);
		// Moves past the splash delay, which 3.5 seconds of simulated time covers.
		driver.settle(3500);
		assertTrue(driver.top() instanceof LoginActivity);

		driver.type("et_phone", "13800001111").type("et_password", "123456").click("login_btn");
		assertTrue(driver.top() instanceof MainActivity);
		// A successful login writes the string "true" under the preference key login.
		assertEquals("true", SharePreferenceUtils.read("login", driver.top()));
		assertEquals("阳光花园", driver.text("tv_community"));

		driver.click("ll_moment");
		assertEquals("阳光花园", driver.text("tv_title"));
		// The last tab repeats the first, to check that the home tab comes back after the others.
		String[] tabs = { "ll_homepage", "ll_moment", "ll_order", "ll_my", "ll_homepage" };
		// a view of each tab's own layout: home, moments, orders, mine
		String[] views = { "vp_img", "sj_webview", "ll_shangchao", "iv_touxiang", "vp_img" };
		for (int i = 0; i < tabs.length; i++) {
			driver.click(tabs[i]);
			assertShownAlone(views[i], views);
		}
	}

	@Test
	public void backOnTheSplashLeavesTheAppClosed() throws Exception {
		driver.launch();
		driver.back().settle(3500);
		// no screen is left: the login screen does not open after the splash is gone
		assertThrows(IndexOutOfBoundsException.class, driver::top);
	}

	/**
	 * Resolves each view id by name at runtime, and a missing view counts as hidden. It passes
	 * only when shown is the one visible view, and a failure names the id in its message.
	 */
	private void assertShownAlone(String shown, String[] views) {
		for (String v : views) {
			View view = driver.top().findViewById(driver.top().getResources().getIdentifier(v, "id", "com.cyrerel.shequ"));
			assertEquals(v, v.equals(shown), view != null && view.isShown());
		}
	}

	@Test
	public void loginRefusesAnEmptyFieldAndAWrongPassword() throws Exception {
		driver.start(new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), LoginActivity.class));
		driver.type("et_phone", "13800001111").click("login_btn");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());

		driver.type("et_password", "654321").click("login_btn");
		assertEquals("手机号或密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(driver.top() instanceof LoginActivity);
		// Failed logins leave the login flag as it was before any login: empty.
		assertEquals("", SharePreferenceUtils.read("login", driver.top()));
	}
}
