package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Part of the replacement server (a stand-in for the app's backend). Balance and points, messages, points log, complaints (list, detail, the voice complaint), feedback. */
public class MyCenter {

	public static void register() {
		Server.on("mycenter/getAcct", r -> Server.ok(new JSONObject().put("avlBal", Store.money(r.user.getDouble("avlBal")))
				.put("avlIntegration", "" + r.user.getInt("avlIntegration"))));
		Server.on("mycenter/findMsg", r -> Server.ok(Server.page(Store.latest(Store.mine("messages", r.user), "createTime"), r)));
		Server.on("mycenter/myIntegration", r -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject t : Store.mine("integrations", r.user)) {
				if (t.getInt("dcFlag") == r.i("dcFlag", 1)) {
					l.add(t);
				}
			}
			return Server.ok(Server.page(Store.dated(l, "createTime"), r));
		});
		Server.on("mycenter/myComplaint", r -> {
			JSONArray a = new JSONArray();
			for (JSONObject c : Store.latest(Store.mine("complaints", r.user), "createTime")) {
				a.put(complaint(c, r.user));
			}
			return Server.ok(new JSONObject().put("data", a).put("totalItem", a.length()));
		});
		Server.on("mycenter/complaintDetail", r -> {
			JSONObject c = Store.mine("complaints", "propertyComplaintId", r.p("propertyComplaintId"), r.user);
			if (c == null) {
				return Server.fail("投诉不存在");
			}
			return Server.ok(complaint(c, r.user).put("detailDesc", c.getString("detailDesc")).put("processDesc", c.getString("processDesc")));
		});
		// TouSuLuYinActivity's voice complaint: the recording is the complaint, the property answers it later.
		Server.on("mycenter/complaint", r -> {
			if (!r.file("file")) {
				return Server.fail("请先录音");
			}
			Store.add("complaints", new JSONObject().put("propertyComplaintId", Store.id("P")).put("userId", r.user.getString("id"))
					.put("title", "语音投诉").put("createTime", Store.now()).put("shortDesc", "语音投诉待处理").put("detailDesc", "")
					.put("processDesc", ""));
			return Server.ok("投诉已提交", null);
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
