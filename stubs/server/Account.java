package server;

import org.json.JSONArray;
import org.json.JSONObject;

/** Part of the replacement server (a stand-in for the app's backend). Login, SMS codes and account security. */
public class Account {

	public static void register() {
		Server.pub("login", r -> {
			JSONObject u = Store.find("users", "mobile", r.p("mobile", ""));
			if (u == null || !u.getString("password").equals(r.p("password"))) {
				return Server.fail("手机号或密码错误");
			}
			u.put("token", Store.newToken());
			Store.message(u, 2, "您的账号于 " + Store.now() + " 登录");
			return Server.ok("登录成功", new JSONObject().put("userSession", session(u)));
		});
		// The stand-in SMS gateway always sends the code of seed.json "smsCode".
		Server.pub("sendcode", r -> {
			String mobile = r.p("mobile", "");
			if (!mobile.matches("\\d{11}")) {
				return Server.fail("手机号格式不正确");
			}
			sent().put(mobile, Store.db.getString("smsCode"));
			return Server.ok("验证码已发送", new JSONObject().put("verifyCode", Store.db.getString("smsCode")));
		});
		Server.on("acct/security/bindMobile", r -> {
			String mobile = r.p("newMobile", "");
			if (!mobile.matches("\\d{11}")) {
				return Server.fail("手机号格式不正确");
			}
			JSONObject other = Store.find("users", "mobile", mobile);
			if (other != null && other != r.user) {
				return Server.fail("该手机号已被绑定");
			}
			if (!used(mobile, r.p("userCode"))) {
				return Server.fail("验证码错误");
			}
			r.user.put("mobile", mobile);
			return Server.ok("绑定成功", new JSONObject().put("userSession", session(r.user)));
		});
		Server.on("acct/security/refreshUserInfo", r -> Server.ok(session(r.user)));
		Server.on("acct/security/getUserIdentityVerify", r -> {
			if (!"1".equals(r.user.getString("isCertification"))) {
				return Server.fail("尚未实名认证");
			}
			return Server.ok(new JSONObject().put("name", r.user.getString("userName")).put("idnumber", r.user.getString("idnumber")));
		});
		// Personation's submit: the real name and ID number make the user certified.
		Server.on("acct/security/identityVerify", r -> {
			String name = r.p("name", ""), idnumber = r.p("idnumber", "");
			if ("1".equals(r.user.getString("isCertification"))) {
				return Server.fail("已完成实名认证");
			}
			if (name.isEmpty() || !idnumber.matches("\\d{17}[\\dXx]")) {
				return Server.fail("姓名或身份证号不正确");
			}
			r.user.put("userName", name).put("idnumber", idnumber).put("isCertification", "1");
			return Server.ok("认证成功", null);
		});
		Server.on("acct/security/payPwd/setup", r -> {
			if ("1".equals(r.user.getString("isSetPayPwd")) && !r.user.optBoolean("payPwdReset")) {
				return Server.fail("支付密码已设置");
			}
			if (!newPayPwd(r)) {
				return Server.fail("两次输入的密码不一致");
			}
			r.user.put("isSetPayPwd", "1").remove("payPwdReset");
			return Server.ok("支付密码设置成功", null);
		});
		Server.on("acct/security/payPwd/update", r -> {
			if (!r.user.getString("payPwd").equals(r.p("oldPwd"))) {
				return Server.fail("原支付密码错误");
			}
			if (!newPayPwd(r)) {
				return Server.fail("两次输入的密码不一致");
			}
			return Server.ok("支付密码修改成功", null);
		});
		Server.on("acct/security/payPwd/verifyCode", r -> {
			if (!used(r.user.getString("mobile"), r.p("verifyCode"))) {
				return Server.fail("验证码错误");
			}
			r.user.put("payPwdReset", true);
			return Server.ok("验证成功，请设置新的支付密码", null);
		});
	}

	/** The codes sent by mobile, waiting to be used. */
	private static JSONObject sent() throws Exception {
		if (!Store.db.has("sentCodes")) {
			Store.db.put("sentCodes", new JSONObject());
		}
		return Store.db.getJSONObject("sentCodes");
	}

	/** Sets payPwd as the user's pay password when confirmPwd repeats it; false when not. */
	private static boolean newPayPwd(Server.Req r) throws Exception {
		String pwd = r.p("payPwd");
		if (pwd == null || !pwd.equals(r.p("confirmPwd"))) {
			return false;
		}
		r.user.put("payPwd", pwd);
		return true;
	}

	/** Whether code is the one sent to mobile; a right code is used up. */
	private static boolean used(String mobile, String code) throws Exception {
		if (code == null || !code.equals(sent().optString(mobile))) {
			return false;
		}
		sent().remove(mobile);
		return true;
	}

	/** The user object that login answers with, built from the user and its current community. */
	static JSONObject session(JSONObject u) throws Exception {
		JSONObject c = Store.community(u.getString("serviceCommunityId"));
		JSONObject s = new JSONObject();
		for (String k : new String[] { "id", "nickName", "mobile", "sex", "birthday", "token", "userName", "portraitUrl",
				"serviceCommunityId", "isSetPayPwd", "isCertification", "clientId", "clientUniqueId", "clientOs" }) {
			s.put(k, u.get(k));
		}
		JSONArray cells = new JSONArray();
		for (String k : new String[] { "communityName", "areaFullName", "detailAddress", "serviceImageUrl", "serviceCommunityTel", "serviceTel" }) {
			s.put(k, c == null ? "" : c.getString(k));
		}
		if (c != null) {
			JSONArray all = c.getJSONArray("cells");
			for (int k = 0; k < all.length(); k++) {
				cells.put(new JSONObject(all.getJSONObject(k).toString()).put("serviceCommunityId", c.getString("serviceCommunityId")));
			}
		}
		return s.put("serviceCommunityCells", cells);
	}
}
