package com.cyrerel.shequ.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads a key without throwing: a missing or mistyped key gives "", 0, 0.0 or null.
 */
public class JSONCatch {

	public static String parseString(String key, JSONObject json) {
		return json.optString(key, "");
	}

	public static int parseInt(String key, JSONObject json) {
		return json.optInt(key, 0);
	}

	public static double parseDouble(String key, JSONObject json) {
		return json.optDouble(key, 0.0);
	}

	public static JSONObject parseJsonobject(String key, JSONObject json) {
		return json.optJSONObject(key);
	}

	public static JSONArray parseJsonarray(String key, JSONObject json) {
		return json.optJSONArray(key);
	}
}
