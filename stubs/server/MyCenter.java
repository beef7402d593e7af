package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Balance and points, messages, points log, complaints, feedback (api.md §3.D). */
public class MyCenter {

	public static void register() {
		Server.on("mycenter/getAcct", r -> Server.ok(new JSONObject().put("avlBal", Store.money(r.user.getDouble("avlBal")))
				.put("avlIntegration", "" + r.user.getInt("avlIntegration"))));
		Server.on("mycenter/findMsg", r -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject m : Store.latest(Store.mine("messages", r.user), "createTime")) {
				l.add(new JSONObject().put("pushMessageId", m.getString("pushMessageId")).put("messageType", m.getInt("messageType"))
						.put("messageContent", m.getString("messageContent")).put("createTime", m.getString("createTime")));
			}
			return Server.ok(Server.page(l, r));
		});
		Server.on("mycenter/myIntegration", r -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject t : Store.latest(Store.mine("integrations", r.user), "createTime")) {
				if (t.getInt("dcFlag") == r.i("dcFlag", 1)) {
					l.add(new JSONObject().put("acctTranDetailId", t.getString("acctTranDetailId")).put("createTime", t.getString("createTime"))
							.put("content", t.getString("content")).put("transIntegration", t.getInt("transIntegration"))
							.put("week", Store.week(t.getString("createTime"))));
				}
			}
			return Server.ok(Server.page(l, r));
		});
		Server.on("mycenter/myComplaint", r -> {
			JSONArray a = new JSONArray();
			for (JSONObject c : Store.latest(Store.mine("complaints", r.user), "createTime")) {
				a.put(complaint(c, r.user));
			}
			return Server.ok(new JSONObject().put("data", a).put("totalItem", a.length()));
		});
		Server.on("mycenter/complaintDetail", r -> {
			JSONObject c = Store.find("complaints", "propertyComplaintId", r.p("propertyComplaintId", ""));
			if (c == null || !c.getString("userId").equals(r.user.getString("id"))) {
				return Server.fail("投诉不存在");
			}
			return Server.ok(complaint(c, r.user).put("detailDesc", c.getString("detailDesc")).put("processDesc", c.getString("processDesc")));
		});
		Server.on("mycenter/feedback", r -> {
			if (r.p("feedbackContent") == null) {
				return Server.fail("请填写反馈内容");
			}
			Store.add("feedbacks", new JSONObject().put("feedbackId", Store.id("F")).put("userId", r.user.getString("id"))
					.put("feedbackContent", r.p("feedbackContent")).put("mobile", r.p("mobile", "")).put("createTime", Store.now()));
			return Server.ok("感谢您的反馈", null);
		});
	}

	private static JSONObject complaint(JSONObject c, JSONObject user) throws Exception {
		return new JSONObject().put("propertyComplaintId", c.getString("propertyComplaintId")).put("title", c.getString("title"))
				.put("userPortraitUrl", user.getString("portraitUrl")).put("createTime", c.getString("createTime"))
				.put("shortDesc", c.getString("shortDesc"));
	}
}
