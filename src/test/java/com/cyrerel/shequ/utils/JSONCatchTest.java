package com.cyrerel.shequ.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONCatchTest {

	@Test
	public void missingKeysGiveDefaultsWithoutThrowing() throws Exception {
		JSONObject json = new JSONObject("{\"other\":1}");
		assertEquals("", JSONCatch.parseString("name", json));
		assertEquals(0, JSONCatch.parseInt("code", json));
		assertEquals(0.0, JSONCatch.parseDouble("price", json), 0);
		assertNull(JSONCatch.parseJsonobject("data", json));
		assertNull(JSONCatch.parseJsonarray("list", json));
	}

	@Test
	public void presentKeysAreRead() throws Exception {
		JSONObject json = new JSONObject(
				"{\"name\":\"小区\",\"code\":\"1\",\"price\":12.5,\"data\":{\"a\":1},\"list\":[1,2]}");
		assertEquals("小区", JSONCatch.parseString("name", json));
		assertEquals(1, JSONCatch.parseInt("code", json));
		assertEquals(12.5, JSONCatch.parseDouble("price", json), 0);
		assertEquals(1, JSONCatch.parseJsonobject("data", json).getInt("a"));
		assertEquals(2, JSONCatch.parseJsonarray("list", json).length());
	}
}
