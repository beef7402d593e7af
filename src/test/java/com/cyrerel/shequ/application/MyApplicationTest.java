package com.cyrerel.shequ.application;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.cyrerel.shequ.utils.SharePreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

	@Test
	public void onCreateStoresTheManifestUserAppSettings() {
		Context app = RuntimeEnvironment.getApplication();
		assertEquals("http://127.0.0.1:18080/", SharePreferenceUtils.read("USER_APP_BASE_URL", app));
		assertEquals("http://127.0.0.1:18080/h5/mall", SharePreferenceUtils.read("USER_APP_MALLS_INDEX_URL", app));
		// Phone numbers must stay text as written (an all-digit value would reach the Bundle as a number).
		assertEquals("400-800-1234", SharePreferenceUtils.read("USER_APP_SERVICE_TEL", app));
	}
}
