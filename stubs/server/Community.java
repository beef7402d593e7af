package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Part of the replacement server (a stand-in for the app's backend). Community search and choice, adverts and notices. */
public class Community {

	public static void register() {
		Server.pub("findSc", r -> {
			String kw = r.p("keyword", "");
			JSONArray a = new JSONArray();
			for (JSONObject c : Store.items("communities")) {
				if (c.getString("communityName").contains(kw) || c.getString("detailAddress").contains(kw)) {
					a.put(new JSONObject().put("serviceCommunityId", c.getString("serviceCommunityId"))
							.put("communityName", c.getString("communityName")).put("detailAddress", c.getString("detailAddress"))
							.put("areaFullName", c.getString("areaFullName")));
				}
			}
			return Server.ok(a);
		});
		Server.on("selectSc", r -> {
			JSONObject c = Store.community(r.p("serviceCommunityId", ""));
			if (c == null) {
				return Server.fail("小区不存在");
			}
			r.user.put("serviceCommunityId", c.getString("serviceCommunityId"));
			return Server.ok("切换小区成功", Account.session(r.user));
		});
		Server.pub("index/getAdver", r -> {
			JSONArray a = new JSONArray();
			for (JSONObject ad : Store.items("adverts")) {
				if (ad.getString("adverBlockCode").equals(r.p("adverBlockCode"))) {
					a.put(new JSONObject().put("adverImageUrl", ad.getString("adverImageUrl")).put("adverImageLink", ad.getString("adverImageLink")));
				}
			}
			return Server.ok(a);
		});
		// Notices of the user's current community; without a login, of every community.
		Server.pub("index/getNotAct", r -> {
			String kw = r.p("keyword", "");
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject n : Store.items("notices")) {
				if (n.getInt("belongType") == r.i("belongType", 1) && n.getString("title").contains(kw)
						&& (r.user == null || n.getString("serviceCommunityId").equals(r.user.getString("serviceCommunityId")))) {
					l.add(n);
				}
			}
			return Server.ok(Server.page(Store.latest(l, "lastModifyTime"), r));
		});
	}
}
