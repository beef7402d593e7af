package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Property and parking fee bills: list, merge, pay, payment history (api.md §3.F). */
public class Property {

	public static void register() {
		Server.on("property/listBill", r -> Server.ok(Server.page(unpaid("propertyBills", r), r)));
		Server.on("property/listParkingBill", r -> Server.ok(Server.page(unpaid("parkingBills", r), r)));
		Server.on("property/mergeBill", r -> {
			JSONObject m = merge(r, "1", r.p("propertyFeeBillIds", ""));
			if (m == null) {
				return Server.fail("请选择未缴的账单");
			}
			JSONObject a = Store.find("addresses", "userAddressId", m.getString("userAddressId"));
			return Server.ok(new JSONObject().put("propertyBillMergeId", m.getString("mergeId"))
					.put("propertyBillMergeCode", m.getString("mergeCode")).put("householderName", a.getString("contractName"))
					.put("biilAddress", a.getString("detailAddress")).put("totalAmount", m.getDouble("totalAmount")));
		});
		Server.on("property/mergeParkingBill", r -> {
			JSONObject m = merge(r, "2", r.p("parkingFeeBillIds", ""));
			if (m == null) {
				return Server.fail("请选择未缴的账单");
			}
			JSONObject a = Store.find("addresses", "userAddressId", m.getString("userAddressId"));
			return Server.ok(new JSONObject().put("parkingBillMergeId", m.getString("mergeId"))
					.put("parkingBillMergeCode", m.getString("mergeCode")).put("carNumber", m.getString("carNumber"))
					.put("biilAddress", a.getString("detailAddress")).put("totalAmount", m.getDouble("totalAmount")));
		});
		Server.on("property/confirmPay", r -> {
			JSONObject m = Store.find("billMerges", "mergeId", r.p("orderId", ""));
			if (m == null || !m.getString("userId").equals(r.user.getString("id")) || !m.getString("billType").equals(r.p("billType"))) {
				return Server.fail("账单不存在");
			}
			if (bills(m) == null) {
				return Server.fail("账单已缴费");
			}
			JSONObject o = Store.add("billOrders", new JSONObject().put("orderId", Store.id("BO")).put("orderCode", Store.id("PO"))
					.put("mergeId", m.getString("mergeId")).put("userId", r.user.getString("id")).put("billType", m.getString("billType"))
					.put("totalAmount", m.getDouble("totalAmount")).put("integralRate", Store.db.getInt("propertyIntegralRate")).put("paid", false));
			return Server.ok(new JSONObject().put("orderId", o.getString("orderId")).put("orderCode", o.getString("orderCode"))
					.put("totalAmount", o.getDouble("totalAmount")).put("avlBal", r.user.getDouble("avlBal"))
					.put("avlIntegration", r.user.getInt("avlIntegration")).put("integralRate", o.getInt("integralRate")));
		});
		// Points are worth points / integralRate yuan; the rest goes through the channel, and a zero rest is settled at once.
		Server.on("property/pay/bill", r -> {
			JSONObject o = Store.find("billOrders", "orderId", r.p("orderId", ""));
			if (o == null || !o.getString("userId").equals(r.user.getString("id"))) {
				return Server.fail("订单不存在");
			}
			JSONObject m = Store.find("billMerges", "mergeId", o.getString("mergeId"));
			List<JSONObject> bills = bills(m);
			if (o.getBoolean("paid") || bills == null) {
				return Server.fail("账单已缴费");
			}
			int points = r.i("avlIntegration", 0), rate = o.getInt("integralRate");
			double total = o.getDouble("totalAmount");
			if (points < 0 || points > r.user.getInt("avlIntegration")) {
				return Server.fail("积分不足");
			}
			if (points > Math.ceil(total * rate)) {
				return Server.fail("抵扣积分超过应付金额");
			}
			String what = o.getString("billType").equals("1") ? "缴物业费" : "缴停车费";
			double due = Math.max(0, Math.round((total - (double) points / rate) * 100) / 100.0);
			if (due > 0) {
				JSONObject e = Store.pay(r.user, r.p("channelNo"), due, what);
				if (e != null) {
					return e;
				}
			}
			Store.points(r.user, points, 2, what + "抵扣");
			o.put("paid", true);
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
					.put("billType", o.getString("billType")).put("userAddressId", m.getString("userAddressId"))
					.put("itemNames", String.join(",", names)).put("billDate", String.join(",", dates)).put("totalFee", total)
					.put("payTime", Store.now()));
			return Server.ok(what + "成功", null);
		});
		Server.on("property/findBillPayLog", r -> Server.ok(Server.page(payLogs(r, "1", "floorNoroomNo"), r)));
		Server.on("property/findParkingPayLog", r -> Server.ok(Server.page(payLogs(r, "2", "floorNoRoomNo"), r)));
	}

	/** The user's address of that id, or null. */
	static JSONObject address(JSONObject user, String id) throws Exception {
		JSONObject a = Store.find("addresses", "userAddressId", id == null ? "" : id);
		return a != null && a.getString("userId").equals(user.getString("id")) ? a : null;
	}

	/** "3号301室" of an address. */
	static String room(JSONObject a) throws Exception {
		return a.getInt("floorNum") + "号" + a.getInt("roomNum") + "室";
	}

	private static List<JSONObject> unpaid(String key, Server.Req r) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONObject a = address(r.user, r.p("userAddressId"));
		for (JSONObject b : Store.items(key)) {
			if (a != null && b.getString("userAddressId").equals(a.getString("userAddressId")) && b.getInt("billStatus") == 0) {
				l.add(b);
			}
		}
		return l;
	}

	/** Merges unpaid bills of one of the user's units (taken from the bills); null when none or mixed. */
	private static JSONObject merge(Server.Req r, String billType, String ids) throws Exception {
		String key = billType.equals("1") ? "propertyBills" : "parkingBills", idField = billType.equals("1") ? "propertyFeeBillId" : "parkingFeeBillId";
		JSONArray billIds = new JSONArray();
		String unit = null, car = "";
		double total = 0;
		for (String id : ids.split(",")) {
			JSONObject b = Store.find(key, idField, id.trim());
			if (b == null || b.getInt("billStatus") != 0 || address(r.user, b.getString("userAddressId")) == null
					|| (unit != null && !unit.equals(b.getString("userAddressId")))) {
				return null;
			}
			unit = b.getString("userAddressId");
			car = b.optString("licensePlateNum");
			billIds.put(b.getString(idField));
			JSONArray items = b.getJSONArray("items");
			for (int k = 0; k < items.length(); k++) {
				total += items.getJSONObject(k).getDouble("totalAmount");
			}
		}
		return Store.add("billMerges", new JSONObject().put("mergeId", Store.id("BM")).put("mergeCode", Store.id("PM"))
				.put("userId", r.user.getString("id")).put("billType", billType).put("userAddressId", unit).put("carNumber", car)
				.put("billIds", billIds).put("totalAmount", Math.round(total * 100) / 100.0));
	}

	/** The merged bills, or null when one of them has been paid meanwhile. */
	private static List<JSONObject> bills(JSONObject m) throws Exception {
		String key = m.getString("billType").equals("1") ? "propertyBills" : "parkingBills";
		String idField = m.getString("billType").equals("1") ? "propertyFeeBillId" : "parkingFeeBillId";
		List<JSONObject> l = new ArrayList<JSONObject>();
		JSONArray ids = m.getJSONArray("billIds");
		for (int k = 0; k < ids.length(); k++) {
			JSONObject b = Store.find(key, idField, ids.getString(k));
			if (b.getInt("billStatus") != 0) {
				return null;
			}
			l.add(b);
		}
		return l;
	}

	/** Payment history of a bill type, of one unit when userAddressId names one of the user's, else of all. */
	private static List<JSONObject> payLogs(Server.Req r, String billType, String roomKey) throws Exception {
		JSONObject only = address(r.user, r.p("userAddressId"));
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject p : Store.latest(Store.mine("billPayLogs", r.user), "payTime")) {
			if (p.getString("billType").equals(billType) && (only == null || only.getString("userAddressId").equals(p.getString("userAddressId")))) {
				JSONObject a = Store.find("addresses", "userAddressId", p.getString("userAddressId"));
				l.add(new JSONObject().put(roomKey, a == null ? "" : room(a)).put("itemNames", p.getString("itemNames"))
						.put("billDate", p.getString("billDate"))
						.put("totalFee", billType.equals("1") ? Store.money(p.getDouble("totalFee")) : p.getDouble("totalFee"))
						.put("paymentTime", p.getString("payTime").substring(11, 16)).put("week", Store.week(p.getString("payTime"))));
			}
		}
		return l;
	}
}
