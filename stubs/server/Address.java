package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** The user's addresses (units) in the current community (api.md §3.E). */
public class Address {

	public static void register() {
		// Default first; no addresses gives data null, which the bill screens test for.
		Server.on("address/list", r -> {
			JSONArray a = new JSONArray();
			for (JSONObject ad : here(r.user)) {
				if (ad.getInt("isDefault") == 1) {
					a.put(ad);
				}
			}
			for (JSONObject ad : here(r.user)) {
				if (ad.getInt("isDefault") != 1) {
					a.put(ad);
				}
			}
			return Server.ok(a.length() == 0 ? null : a);
		});
		Server.on("address/add", r -> {
			JSONObject c = Store.community(r.user.getString("serviceCommunityId"));
			String name = r.p("contractName", ""), mobile = r.p("mobile", "");
			if (c == null) {
				return Server.fail("请先选择小区");
			}
			if (name.isEmpty() || !mobile.matches("\\d{11}")) {
				return Server.fail("联系人或手机号不正确");
			}
			if (!hasCell(c, r.p("floorNum", ""), r.p("roomNum", ""))) {
				return Server.fail("楼号或室号不存在");
			}
			int floor = r.i("floorNum", 0), room = r.i("roomNum", 0);
			boolean first = defaultOf(r.user) == null;
			Store.add("addresses", new JSONObject().put("userAddressId", Store.id("A")).put("userId", r.user.getString("id"))
					.put("serviceCommunityId", c.getString("serviceCommunityId")).put("contractName", name).put("mobile", mobile)
					.put("floorNum", floor).put("roomNum", room).put("detailAddress", c.getString("communityName") + floor + "号" + room + "室")
					.put("isDefault", first || r.i("isDefault", 0) == 1 ? 1 : 0));
			return Server.ok("添加成功", null);
		});
		// EditAddressActivity sends the address's own building and room with the new contact.
		Server.on("address/update", r -> {
			JSONObject ad = mineById(r);
			String name = r.p("contractName", ""), mobile = r.p("mobile", "");
			if (ad == null) {
				return Server.fail("地址不存在");
			}
			JSONObject c = Store.community(ad.getString("serviceCommunityId"));
			if (name.isEmpty() || !mobile.matches("\\d{11}")) {
				return Server.fail("联系人或手机号不正确");
			}
			if (!hasCell(c, r.p("floorNum", ""), r.p("roomNum", ""))) {
				return Server.fail("楼号或室号不存在");
			}
			int floor = r.i("floorNum", 0), room = r.i("roomNum", 0);
			ad.put("contractName", name).put("mobile", mobile).put("floorNum", floor).put("roomNum", room)
					.put("detailAddress", c.getString("communityName") + floor + "号" + room + "室");
			return Server.ok("修改成功", null);
		});
		Server.on("address/del", r -> {
			JSONObject ad = mineById(r);
			if (ad == null) {
				return Server.fail("地址不存在");
			}
			Store.remove("addresses", ad);
			return Server.ok("删除成功", null);
		});
		Server.on("address/setDefault", r -> {
			JSONObject ad = mineById(r);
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

	private static JSONObject mineById(Server.Req r) throws Exception {
		JSONObject ad = Store.find("addresses", "userAddressId", r.p("userAddressId", ""));
		return ad != null && ad.getString("userId").equals(r.user.getString("id")) ? ad : null;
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
