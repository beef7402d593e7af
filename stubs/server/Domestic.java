package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the replacement server (a stand-in for the app's backend). Housekeeping: voice orders for long-term services, temporary hourly workers, order actions,
 * payments and wages. Amounts not yet known are JSON null, which the client reads as "null".
 */
public class Domestic {

	public static void register() {
		Server.on("domestic/pageList", r -> Server.ok(Server.page(Store.latest(Store.mine("domesticOrders", r.user), "createTime"), r)));
		Server.on("domestic/orderDetail", r -> {
			JSONObject o = order(r);
			return o == null ? Server.fail("订单不存在") : Server.ok(o);
		});
		Server.on("domestic/call", r -> {
			int type = r.i("serviceType", 0);
			if (type < 1 || type > 5) {
				return Server.fail("请选择服务类型");
			}
			if (!r.file("file")) {
				return Server.fail("请先录音");
			}
			Store.add("domesticOrders", newOrder(r.user, type, Address.defaultOf(r.user)));
			return Server.ok("语音下单成功", null);
		});
		Server.on("domestic/cancelOrder", r -> {
			JSONObject o = order(r);
			if (o == null || !"134".contains("" + o.getInt("status"))) {
				return Server.fail("该订单不能取消");
			}
			o.put("status", 7).put("cancelStatus", "1").put("cancelTime", Store.now());
			return Server.ok("取消成功", null);
		});
		Server.on("domestic/deleteOrder", r -> {
			JSONObject o = order(r);
			if (o == null || o.getInt("status") != 7) {
				return Server.fail("该订单不能删除");
			}
			Store.remove("domesticOrders", o);
			return Server.ok("删除成功", null);
		});
		// The amount due is the service charge less the deposit already paid.
		Server.on("domestic/confirmPayServiceFee", r -> {
			JSONObject o = order(r);
			if (o == null || o.getInt("status") != 5) {
				return Server.fail("订单不是待支付状态");
			}
			return Server.ok(new JSONObject().put("serviceCharge", Store.money(due(o))).put("totalIntegration", o.getInt("orderScore")));
		});
		Server.on("domestic/finishTempDomesticOrder", r -> {
			JSONObject o = order(r);
			if (o == null || o.getInt("status") != 2) {
				return Server.fail("订单不是待服务状态");
			}
			o.put("status", 6).put("finishTime", Store.now());
			return Server.ok("服务已完成", null);
		});
		Server.on("domestic/getTempDomesticConfig", r -> Server.ok(Store.db.getJSONObject("tempDomesticConfig")));
		Server.on("domestic/findDomesticWorkerByWorkTime", r -> {
			long start = time(r.p("serviceTime", ""));
			int hours = r.i("serviceDataSize", 0);
			JSONArray a = new JSONArray();
			if (start > 0 && hours > 0) {
				for (JSONObject w : Store.items("domesticWorkers")) {
					if (w.getInt("temporary") == 1 && !busy(w.getString("domesticWorkerId"), start, hours)) {
						a.put(new JSONObject().put("domesticWorkerId", w.getString("domesticWorkerId")).put("workerName", w.getString("workerName"))
								.put("portraitUrl", w.getString("portraitUrl")).put("age", w.getInt("age")).put("serviceStar", w.getInt("serviceStar"))
								.put("workTimeId", workTimeId(w, start)));
					}
				}
			}
			return Server.ok(a);
		});
		// The first chosen worker who is still free serves the order; it waits in status 1 until the transType 4 payment.
		Server.on("domestic/callTempDomestic", r -> {
			long start = time(r.p("serviceTime", ""));
			int hours = r.i("serviceDataSize", 0);
			JSONObject a = Store.mine("addresses", "userAddressId", r.p("addressId"), r.user);
			String[] workers = r.p("domesticWorkerIds", "").split(","), slots = r.p("workTimeIds", "").split(",");
			if (start <= 0 || hours <= 0 || a == null) {
				return Server.fail("请选择服务时间、时长和地址");
			}
			JSONObject w = null;
			for (int k = 0; k < workers.length && k < slots.length && w == null; k++) {
				JSONObject c = Store.find("domesticWorkers", "domesticWorkerId", workers[k]);
				if (c != null && c.getInt("temporary") == 1 && workTimeId(c, start).equals(slots[k]) && !busy(workers[k], start, hours)) {
					w = c;
				}
			}
			if (w == null) {
				return Server.fail("所选家政人员已被预约，请重新选择");
			}
			JSONObject config = Store.db.getJSONObject("tempDomesticConfig");
			double price = config.getDouble("servicePrice"), total = price * hours;
			String begin = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(start);
			JSONObject o = newOrder(r.user, 6, a).put("serviceRemark", JSONObject.NULL).put("serviceTime", "" + hours)
					.put("expectedSalary", price).put("payUnit", "元/小时").put("serviceTotalAmount", total)
					.put("orderScore", (int) Math.floor(total * config.getDouble("rate"))).put("integralRate", config.getDouble("rate"))
					.put("orderDetail", new JSONObject().put("payUnit", "小时").put("expectedSalary", price).put("houseArea", 0).put("isStay", 0)
							.put("serviceItemParam", "").put("foodTaste", "").put("petTypeParam", "").put("otherRequire", "")
							.put("serviceStartTime", begin).put("serviceTotalAmount", total))
					.put("workerIds", new JSONArray().put(w.getString("domesticWorkerId")))
					.put("recommendWorkers", new JSONArray().put(new JSONObject().put("domesticWorkerId", w.getString("domesticWorkerId"))
							.put("workerName", w.getString("workerName")).put("portraitUrl", w.getString("portraitUrl"))
							.put("reservationTime", begin).put("integral", 0).put("salary", price).put("salaryUnit", "小时")));
			Store.add("domesticOrders", o);
			return Server.ok("下单成功", new JSONObject().put("orderId", o.getString("domesticOrderId")));
		});
		Server.on("domestic/domesticWorker", r -> {
			JSONObject w = Store.find("domesticWorkers", "domesticWorkerId", r.p("domesticWorkerId", ""));
			return Server.ok(w == null ? new JSONObject() : w);
		});
		Server.on("domestic/findEmployerCommentList", r -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject c : Store.latest(Store.items("employerComments"), "assessmentTime")) {
				if (c.getString("workerId").equals(r.p("workerId", ""))) {
					l.add(c);
				}
			}
			return Server.ok(Server.page(l, r));
		});
		Server.on("domestic/findDomesticWagesList", r -> Server.ok(Server.page(Store.dated(Store.mine("domesticWages", r.user), "releaseTime"), r)));
		// transType 1 deposit (status 3/4), 2 service fee (5 → 6), 3 wages (6, long-term), 4 temporary order fee (1 → 2).
		Server.on("domesticPayment/bill", r -> {
			JSONObject o = order(r);
			int t = r.i("transType", 0);
			if (o == null) {
				return Server.fail("订单不存在");
			}
			int s = o.getInt("status");
			boolean temp = o.getInt("orderType") == 6;
			if (!(t == 1 && (s == 3 || s == 4) || t == 2 && s == 5 || t == 3 && s == 6 && !temp || t == 4 && s == 1 && temp)) {
				return Server.fail("订单状态不支持该支付");
			}
			double amount = t == 2 ? due(o) : t == 4 ? o.getDouble("serviceTotalAmount") : r.d("payAmount", 0);
			if (amount <= 0) {
				return Server.fail("请输入正确的金额");
			}
			String[] what = { "", "家政押金", "家政服务费", "家政工资", "临时钟点工服务费" };
			JSONObject e = Store.pay(r.user, r.p("channelNo"), amount, what[t]);
			if (e != null) {
				return e;
			}
			String now = Store.now();
			if (t == 1) {
				o.put("deposit", o.getDouble("deposit") + amount);
			} else if (t == 3) {
				JSONArray workers = o.getJSONArray("recommendWorkers");
				Store.add("domesticWages", new JSONObject().put("userId", r.user.getString("id")).put("domesticOrderId", o.getString("domesticOrderId"))
						.put("serviceAddress", o.getString("serviceAddress")).put("orderCode", o.getString("orderCode"))
						.put("tradingRemark", r.p("tradingRemark", "")).put("wageAmount", amount)
						.put("workerName", workers.length() == 0 ? "" : workers.getJSONObject(0).getString("workerName")).put("releaseTime", now));
				Store.points(r.user, (int) Math.floor(amount * o.getDouble("integralRate")), 1, what[t] + "获得积分");
			} else {
				o.put("status", t == 2 ? 6 : 2).put("serviceFeePayTime", now);
				Store.points(r.user, o.getInt("orderScore"), 1, what[t] + "获得积分");
			}
			return Server.ok("支付成功", null);
		});
	}

	private static JSONObject order(Server.Req r) throws Exception {
		return Store.mine("domesticOrders", "domesticOrderId", r.p("orderId"), r.user);
	}

	/** A new order in status 1 at the address (the user's community when none), with every key the client reads. */
	private static JSONObject newOrder(JSONObject user, int type, JSONObject a) throws Exception {
		JSONObject c = Store.community(a == null ? user.getString("serviceCommunityId") : a.getString("serviceCommunityId"));
		return new JSONObject().put("domesticOrderId", Store.id("D")).put("orderCode", Store.id("JZ")).put("userId", user.getString("id"))
				.put("orderType", type).put("status", 1).put("cancelStatus", "0").put("userCommunity", c.getString("communityName"))
				.put("userCommunityAddress", c.getString("detailAddress")).put("serviceAddress", a == null ? "" : Address.room(a))
				.put("serviceRemark", "").put("orderScore", 0).put("createTime", Store.now()).put("expectedSalary", JSONObject.NULL)
				.put("payUnit", "").put("salary", JSONObject.NULL).put("salaryUnit", "").put("serviceTotalAmount", JSONObject.NULL)
				.put("serviceCharge", JSONObject.NULL).put("deposit", 0).put("integralRate", Store.db.getJSONObject("tempDomesticConfig").getDouble("rate"))
				.put("isAssessment", "0").put("serviceTime", "").put("contractTime", "").put("serviceFeePayTime", "").put("cancelTime", "")
				.put("orderDetail", JSONObject.NULL).put("domesticWorkTimes", new JSONArray()).put("recommendWorkers", new JSONArray())
				.put("workerIds", new JSONArray());
	}

	private static double due(JSONObject o) throws Exception {
		return Store.cents(o.getDouble("serviceCharge") - o.getDouble("deposit"));
	}

	/** Millis of a client time like "2016-5-3  8:00:00", or 0 when unreadable. */
	private static long time(String s) {
		try {
			return new SimpleDateFormat("yyyy-M-d H:mm:ss", Locale.CHINA).parse(s.trim().replaceAll("\\s+", " ")).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	private static String workTimeId(JSONObject w, long start) throws Exception {
		return w.getString("domesticWorkerId") + "-" + new SimpleDateFormat("yyyyMMddHHmm", Locale.CHINA).format(start);
	}

	/** Whether the worker serves an unpaid or waiting temporary order overlapping [start, start + hours). */
	private static boolean busy(String workerId, long start, int hours) throws Exception {
		for (JSONObject o : Store.items("domesticOrders")) {
			if (o.getInt("orderType") == 6 && (o.getInt("status") == 1 || o.getInt("status") == 2)
					&& o.getJSONArray("workerIds").toString().contains("\"" + workerId + "\"")) {
				long from = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).parse(o.getJSONObject("orderDetail").getString("serviceStartTime")).getTime();
				if (start < from + o.getInt("serviceTime") * 3600000L && from < start + hours * 3600000L) {
					return true;
				}
			}
		}
		return false;
	}
}
