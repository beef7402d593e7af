package server;

import org.json.JSONArray;
import org.json.JSONObject;

/** Part of the replacement server (a stand-in for the app's backend). Pay password check, bank cards, balance history, withdrawals, recharge. */
public class Wallet {

	public static void register() {
		Server.on("wallet/verifyPayPwd", r -> {
			if (!"1".equals(r.user.getString("isSetPayPwd"))) {
				return Server.fail("请先设置支付密码");
			}
			return r.user.getString("payPwd").equals(r.p("payPwd")) ? Server.ok("验证成功", null) : Server.fail("支付密码错误");
		});
		Server.on("wallet/findBankCards", r -> {
			JSONArray a = new JSONArray();
			for (JSONObject c : Store.mine("bankCards", r.user)) {
				a.put(new JSONObject().put("userBankId", c.getString("userBankId")).put("bankName", c.getString("bankName"))
						.put("bankCode", last4(c)));
			}
			return Server.ok(a);
		});
		Server.on("wallet/addBankCard", r -> {
			String code = r.p("bankCode", "");
			if (r.p("cardholderName") == null || r.p("bankName") == null || !code.matches("\\d{12,19}")
					|| !r.p("reservedPhoneNumber", "").matches("\\d{11}")) {
				return Server.fail("银行卡信息不正确");
			}
			for (JSONObject c : Store.mine("bankCards", r.user)) {
				if (c.getString("bankCode").equals(code)) {
					return Server.fail("该银行卡已绑定");
				}
			}
			Store.add("bankCards", new JSONObject().put("userBankId", Store.id("BK")).put("userId", r.user.getString("id"))
					.put("cardholderName", r.p("cardholderName")).put("bankCode", code).put("bankName", r.p("bankName"))
					.put("openingBank", r.p("openingBank", "")).put("reservedPhoneNumber", r.p("reservedPhoneNumber")));
			return Server.ok("银行卡添加成功", null);
		});
		Server.on("wallet/bankCardDetail", r -> {
			JSONObject c = card(r);
			if (c == null) {
				return Server.fail("银行卡不存在");
			}
			return Server.ok(new JSONObject().put("bankName", c.getString("bankName")).put("bankCode", last4(c))
					.put("cardholderName", c.getString("cardholderName")).put("reservedPhoneNumber", c.getString("reservedPhoneNumber")));
		});
		Server.on("wallet/cancelBank", r -> {
			JSONObject c = card(r);
			if (c == null) {
				return Server.fail("银行卡不存在");
			}
			Store.remove("bankCards", c);
			return Server.ok("解绑成功", null);
		});
		Server.on("wallet/findTransDetail", r -> Server.ok(Server.page(Store.dated(Store.mine("walletTrans", r.user), "createTime"), r)));
		Server.on("wallet/withdraw", r -> {
			JSONObject c = card(r);
			double amount = r.d("amount", 0);
			if (c == null) {
				return Server.fail("请选择银行卡");
			}
			if (amount <= 0) {
				return Server.fail("提现金额不正确");
			}
			String to = c.getString("bankName") + "(" + last4(c) + ")";
			if (!Store.debit(r.user, amount, "提现到" + to)) {
				return Server.fail("钱包余额不足");
			}
			Store.add("withdraws", new JSONObject().put("withdrawRecordId", Store.id("W")).put("userId", r.user.getString("id"))
					.put("userBankId", c.getString("userBankId")).put("totalAmount", Store.money(amount))
					.put("finishTine", Store.now()).put("conent", to));
			return Server.ok("提现申请已提交", null);
		});
		Server.on("wallet/withdrawDetail", r -> Server.ok(Server.page(Store.dated(Store.mine("withdraws", r.user), "finishTine"), r)));
		Server.on("wallet/recharge/confirmRecharge", r -> {
			String code = "RC" + System.currentTimeMillis() + Store.id("");
			Store.add("recharges", new JSONObject().put("orderCode", code).put("userId", r.user.getString("id")).put("status", 0)
					.put("createTime", Store.now()));
			return Server.ok(code);
		});
		// Only WeChat and Alipay take recharges: the answer is their pay payload, nothing is credited here.
		Server.on("wallet/recharge/bill", r -> {
			JSONObject order = Store.mine("recharges", "orderCode", r.p("orderCode"), r.user);
			if (order == null) {
				return Server.fail("充值订单不存在");
			}
			String channel = r.p("channelNo", "");
			if (!channel.equals("0001") && !channel.equals("0002")) {
				return Server.fail("不支持的支付方式");
			}
			if (r.d("amount", 0) <= 0) {
				return Server.fail("充值金额不正确");
			}
			order.put("amount", r.d("amount", 0)).put("channelNo", channel);
			return Store.pay(r.user, channel, r.d("amount", 0), "钱包充值");
		});
	}

	private static JSONObject card(Server.Req r) throws Exception {
		return Store.mine("bankCards", "userBankId", r.p("userBankId"), r.user);
	}

	private static String last4(JSONObject c) throws Exception {
		String code = c.getString("bankCode");
		return code.substring(code.length() - 4);
	}
}
