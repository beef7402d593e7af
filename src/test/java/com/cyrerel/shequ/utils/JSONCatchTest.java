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
}
