package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Part of the replacement server (a stand-in for the app's backend). Property and parking fee bills: list, merge, pay, payment history. */
public class Property {

	public static void register() {
		Server.on("property/listBill", r -> Server.ok(Server.page(unpaid("propertyBills", r), r)));
		Server.on("property/listParkingBill", r -> Server.ok(Server.page(unpaid("parkingBills", r), r)));
		Server.on("property/mergeBill", r -> merged(r, "1"));
		Server.on("property/mergeParkingBill", r -> merged(r, "2"));
		Server.on("property/confirmPay", r -> {
			JSONObject m = Store.mine("billMerges", "mergeId", r.p("orderId"), r.user);
			if (m == null || !m.getString("billType").equals(r.p("billType"))) {
				return Server.fail("账单不存在");
			}
			if (bills(m) == null) {
				return Server.fail("账单已缴费");
			}
			JSONObject o = Store.add("billOrders", new JSONObject().put("orderId", Store.id("BO")).put("orderCode", Store.id("PO"))
					.put("mergeId", m.getString("mergeId")).put("userId", r.user.getString("id")));
			return Server.ok(new JSONObject().put("orderId", o.getString("orderId")).put("orderCode", o.getString("orderCode"))
					.put("totalAmount", m.getDouble("totalAmount")).put("avlBal", r.user.getDouble("avlBal"))
					.put("avlIntegration", r.user.getInt("avlIntegration")).put("integralRate", Store.db.getInt("propertyIntegralRate")));
		});
		// Points are worth points / integralRate yuan; the rest goes through the channel, and a zero rest is settled at once.
		Server.on("property/pay/bill", r -> {
			JSONObject o = Store.mine("billOrders", "orderId", r.p("orderId"), r.user);
			if (o == null) {
				return Server.fail("订单不存在");
			}
			JSONObject m = Store.find("billMerges", "mergeId", o.getString("mergeId"));
			List<JSONObject> bills = bills(m);
			if (bills == null) {
				return Server.fail("账单已缴费");
			}
			int points = r.i("avlIntegration", 0), rate = Store.db.getInt("propertyIntegralRate");
			double total = m.getDouble("totalAmount");
			if (points < 0 || points > r.user.getInt("avlIntegration")) {
				return Server.fail("积分不足");
			}
			if (points > Math.ceil(total * rate)) {
				return Server.fail("抵扣积分超过应付金额");
			}
			String what = m.getString("billType").equals("1") ? "缴物业费" : "缴停车费";
			double due = Math.max(0, Store.cents(total - (double) points / rate));
			if (due > 0) {
				JSONObject e = Store.pay(r.user, r.p("channelNo"), due, what);
				if (e != null) {
					return e;
				}
			}
			Store.points(r.user, points, 2, what + "抵扣");
			List<String> names = new ArrayList<String>(), dates = new ArrayList<String>();
			for (JSONObject b : bills) {
				b.put("billStatus", 1);
				dates.add(b.getString("billDate"));
				JSONArray items = b.getJSONArray("items");
				for (int k = 0; k < items.length(); k++) {
					if (!names.contains(items.getJSONObject(k).getString("itmeName"))) {
						names.add(items.getJSONObject(k).getString("itmeName"));
					}
				}
			}
			Store.add("billPayLogs", new JSONObject().put("payLogId", Store.id("L")).put("userId", r.user.getString("id"))
					.put("billType", m.getString("billType")).put("userAddressId", m.getString("userAddressId"))
					.put("itemNames", String.join(",", names)).put("billDate", String.join(",", dates)).put("totalFee", total)
					.put("payTime", Store.now()));
			return Server.ok(what + "成功", null);
		});
		Server.on("property/findBillPayLog", r -> Server.ok(Server.page(payLogs(r, "1", "floorNoroomNo"), r)));
		Server.on("property/findParkingPayLog", r -> Server.ok(Server.page(payLogs(r, "2", "floorNoRoomNo"), r)));
	}

	/** The name prefix of a bill type's lists and fields: "1" property, "2" parking. */
	private static String kind(String billType) {
		return billType.equals("1") ? "property" : "parking";
	}

	private static List<JSONObject> unpaid(String key, Server.Req r) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONObject a = Address.byId(r);
		for (JSONObject b : Store.items(key)) {
			if (a != null && b.getString("userAddressId").equals(a.getString("userAddressId")) && b.getInt("billStatus") == 0) {
				l.add(b);
			}
		}
		return l;
	}

	/** Merges unpaid bills of one of the user's units (taken from the bills) and answers the merge; fails when none or mixed. */
	private static JSONObject merged(Server.Req r, String billType) throws Exception {
		String kind = kind(billType), car = "";
		JSONArray billIds = new JSONArray();
		JSONObject a = null;
		double total = 0;
		for (String id : r.p(kind + "FeeBillIds", "").split(",")) {
			JSONObject b = Store.find(kind + "Bills", kind + "FeeBillId", id.trim());
			JSONObject unit = b == null ? null : Store.mine("addresses", "userAddressId", b.getString("userAddressId"), r.user);
			if (unit == null || b.getInt("billStatus") != 0 || a != null && a != unit) {
				return Server.fail("请选择未缴的账单");
			}
			a = unit;
			car = b.optString("licensePlateNum");
			billIds.put(b.getString(kind + "FeeBillId"));
			JSONArray items = b.getJSONArray("items");
			for (int k = 0; k < items.length(); k++) {
				total += items.getJSONObject(k).getDouble("totalAmount");
			}
		}
		JSONObject m = Store.add("billMerges", new JSONObject().put("mergeId", Store.id("BM")).put("mergeCode", Store.id("PM"))
				.put("userId", r.user.getString("id")).put("billType", billType).put("userAddressId", a.getString("userAddressId"))
				.put("billIds", billIds).put("totalAmount", Store.cents(total)));
		JSONObject d = new JSONObject().put(kind + "BillMergeId", m.getString("mergeId")).put(kind + "BillMergeCode", m.getString("mergeCode"))
				.put("biilAddress", a.getString("detailAddress")).put("totalAmount", m.getDouble("totalAmount"));
		return Server.ok(billType.equals("1") ? d.put("householderName", a.getString("contractName")) : d.put("carNumber", car));
	}

	/** The merged bills, or null when one of them has been paid meanwhile. */
	private static List<JSONObject> bills(JSONObject m) throws Exception {
		String kind = kind(m.getString("billType"));
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray ids = m.getJSONArray("billIds");
		for (int k = 0; k < ids.length(); k++) {
			JSONObject b = Store.find(kind + "Bills", kind + "FeeBillId", ids.getString(k));
			if (b.getInt("billStatus") != 0) {
				return null;
			}
			l.add(b);
		}
		return l;
	}

	/** Payment history of a bill type, of one unit when userAddressId names one of the user's, else of all. */
	private static List<JSONObject> payLogs(Server.Req r, String billType, String roomKey) throws Exception {
		JSONObject only = Address.byId(r);
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject p : Store.latest(Store.mine("billPayLogs", r.user), "payTime")) {
			if (p.getString("billType").equals(billType) && (only == null || only.getString("userAddressId").equals(p.getString("userAddressId")))) {
				JSONObject a = Store.find("addresses", "userAddressId", p.getString("userAddressId"));
				l.add(new JSONObject().put(roomKey, a == null ? "" : Address.room(a)).put("itemNames", p.getString("itemNames"))
						.put("billDate", p.getString("billDate"))
						.put("totalFee", billType.equals("1") ? Store.money(p.getDouble("totalFee")) : p.getDouble("totalFee"))
						.put("paymentTime", p.getString("payTime").substring(11, 16)).put("week", Store.week(p.getString("payTime"))));
			}
		}
		return l;
	}
}
