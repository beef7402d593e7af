package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Part of the replacement server (a stand-in for the app's backend). The user's addresses (units) in the current community. */
public class Address {

	public static void register() {
		// Default first; no addresses gives data null, which the bill screens test for.
		Server.on("address/list", r -> {
			List<JSONObject> l = here(r.user);
			l.sort((a, b) -> b.optInt("isDefault") - a.optInt("isDefault"));
			return Server.ok(l.isEmpty() ? null : new JSONArray(l));
		});
		Server.on("address/add", r -> {
			JSONObject c = Store.community(r.user.getString("serviceCommunityId"));
			if (c == null) {
				return Server.fail("请先选择小区");
			}
			JSONObject ad = new JSONObject().put("userAddressId", Store.id("A")).put("userId", r.user.getString("id"))
					.put("serviceCommunityId", c.getString("serviceCommunityId"))
					.put("isDefault", defaultOf(r.user) == null || r.i("isDefault", 0) == 1 ? 1 : 0);
			JSONObject bad = contact(ad, c, r);
			if (bad != null) {
				return bad;
			}
			Store.add("addresses", ad);
			return Server.ok("添加成功", null);
		});
		// EditAddressActivity sends the address's own building and room with the new contact.
		Server.on("address/update", r -> {
			JSONObject ad = byId(r);
			if (ad == null) {
				return Server.fail("地址不存在");
			}
			JSONObject bad = contact(ad, Store.community(ad.getString("serviceCommunityId")), r);
			return bad != null ? bad : Server.ok("修改成功", null);
		});
		Server.on("address/del", r -> {
			JSONObject ad = byId(r);
			if (ad == null) {
				return Server.fail("地址不存在");
			}
			Store.remove("addresses", ad);
			return Server.ok("删除成功", null);
		});
		Server.on("address/setDefault", r -> {
			JSONObject ad = byId(r);
			if (ad == null) {
				return Server.fail("地址不存在");
			}
			for (JSONObject o : Store.mine("addresses", r.user)) {
				o.put("isDefault", o == ad ? 1 : 0);
			}
			return Server.ok("设置成功", null);
		});
		Server.on("address/getDefault", r -> Server.ok(defaultOf(r.user)));
	}

	private static List<JSONObject> here(JSONObject user) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject ad : Store.mine("addresses", user)) {
			if (ad.getString("serviceCommunityId").equals(user.getString("serviceCommunityId"))) {
				l.add(ad);
			}
		}
		return l;
	}

	static JSONObject defaultOf(JSONObject user) throws Exception {
		for (JSONObject ad : here(user)) {
			if (ad.getInt("isDefault") == 1) {
				return ad;
			}
		}
		return null;
	}

	/** The user's address named by the parameter userAddressId, or null. */
	static JSONObject byId(Server.Req r) throws Exception {
		return Store.mine("addresses", "userAddressId", r.p("userAddressId"), r.user);
	}

	/** "3号301室" of an address. */
	static String room(JSONObject a) throws Exception {
		return a.getInt("floorNum") + "号" + a.getInt("roomNum") + "室";
	}

	/** Sets the contact, building and room of the request on the address; the failure envelope when they are wrong. */
	private static JSONObject contact(JSONObject ad, JSONObject c, Server.Req r) throws Exception {
		String name = r.p("contractName", ""), mobile = r.p("mobile", "");
		if (name.isEmpty() || !mobile.matches("\\d{11}")) {
			return Server.fail("联系人或手机号不正确");
		}
		if (!hasCell(c, r.p("floorNum", ""), r.p("roomNum", ""))) {
			return Server.fail("楼号或室号不存在");
		}
		ad.put("contractName", name).put("mobile", mobile).put("floorNum", r.i("floorNum", 0)).put("roomNum", r.i("roomNum", 0));
		ad.put("detailAddress", c.getString("communityName") + room(ad));
		return null;
	}

	private static boolean hasCell(JSONObject c, String floor, String room) throws Exception {
		JSONArray cells = c.getJSONArray("cells");
		for (int k = 0; k < cells.length(); k++) {
			JSONObject cell = cells.getJSONObject(k);
			if (cell.getString("floorNo").equals(floor) && cell.getString("roomNo").equals(room)) {
				return true;
			}
		}
		return false;
	}
}
