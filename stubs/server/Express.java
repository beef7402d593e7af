package server;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the replacement server (a stand-in for the app's backend). One-key express (voice pickup orders, priced by the station, then paid), parcels waiting at the
 * community station, express companies and parcel tracking.
 */
public class Express {

	public static void register() {
		Server.on("express/call", r -> {
			if (!r.file("file")) {
				return Server.fail("请先录音");
			}
			JSONObject a = Address.defaultOf(r.user);
			if (a == null) {
				return Server.fail("请先添加收货地址");
			}
			Store.add("collectParcelOrders", new JSONObject().put("collectParcelOrderId", Store.id("E")).put("orderCode", Store.id("KD"))
					.put("userId", r.user.getString("id")).put("communityName", Store.community(a.getString("serviceCommunityId")).getString("communityName"))
					.put("floorNum", a.getInt("floorNum")).put("roomNum", a.getInt("roomNum")).put("detailAddress", a.getString("detailAddress"))
					.put("orderStatus", 1).put("orderAmount", JSONObject.NULL).put("paymentAmount", JSONObject.NULL).put("orderScore", JSONObject.NULL)
					.put("orderRemark", JSONObject.NULL).put("sendUserName", a.getString("contractName")).put("sendMobile", a.getString("mobile"))
					.put("createTime", Store.now()).put("parcels", JSONObject.NULL));
			return Server.ok("语音下单成功", null);
		});
		Server.on("express/findCollectParcelOrderList", r -> Server.ok(Server.page(Store.latest(Store.mine("collectParcelOrders", r.user), "createTime"), r)));
		Server.on("express/collectParcelOrderDetail", r -> {
			JSONObject o = order(r);
			return o == null ? Server.fail("订单不存在") : Server.ok(o);
		});
		Server.on("express/cancelOrder", r -> {
			JSONObject o = order(r);
			if (r.p("concelReason") == null) {
				return Server.fail("请填写取消原因");
			}
			if (o == null || o.getInt("orderStatus") != 1) {
				return Server.fail("该订单不能取消");
			}
			o.put("orderStatus", 4).put("orderRemark", r.p("concelReason"));
			return Server.ok("取消成功", null);
		});
		Server.on("express/delete", r -> {
			JSONObject o = order(r);
			if (o == null || o.getInt("orderStatus") < 3) {
				return Server.fail("该订单不能删除");
			}
			Store.remove("collectParcelOrders", o);
			return Server.ok("删除成功", null);
		});
		Server.on("express/pay/bill", r -> {
			JSONObject o = order(r);
			if (o == null || o.getInt("orderStatus") != 2) {
				return Server.fail("订单不是待支付状态");
			}
			JSONObject e = Store.pay(r.user, r.p("channelNo"), o.getDouble("orderAmount"), "一键快递运费");
			if (e != null) {
				return e;
			}
			o.put("orderStatus", 3).put("paymentAmount", o.getDouble("orderAmount")).put("paymentTime", Store.now());
			Store.points(r.user, o.optInt("orderScore"), 1, "一键快递获得积分");
			return Server.ok("支付成功", null);
		});
		Server.on("express/findExpressCompanyList", r -> {
			String word = r.p("keyword", "");
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject c : Store.items("expressCompanies")) {
				if (c.getString("expressCompanyName").contains(word) || c.getString("expressCompanyCode").contains(word)) {
					l.add(c);
				}
			}
			return Server.ok(Server.page(l, r));
		});
		// The trace of a station parcel or of a parcel sent by one-key express, newest first.
		Server.on("express/queryExpressOrderTail", r -> {
			String com = r.p("com", ""), nu = r.p("nu", "");
			JSONArray traces = new JSONArray();
			for (JSONObject d : Store.items("dispatchOrders")) {
				if (d.getString("expressCompanyCode").equals(com) && d.getString("expressNo").equals(nu)) {
					traces = d.getJSONArray("traces");
				}
			}
			for (JSONObject o : Store.items("collectParcelOrders")) {
				JSONArray parcels = o.optJSONArray("parcels");
				for (int k = 0; parcels != null && k < parcels.length(); k++) {
					JSONObject p = parcels.getJSONObject(k);
					if (p.getString("expressCompanyCode").equals(com) && p.getString("expressCode").equals(nu)) {
						traces = p.getJSONArray("traces");
					}
				}
			}
			JSONObject c = Store.find("expressCompanies", "expressCompanyCode", com);
			return Server.ok(new JSONObject().put("expTextName", c == null ? "" : c.getString("expressCompanyName"))
					.put("logoUrl", c == null ? "" : c.getString("logoUrl")).put("mailNo", nu).put("data", traces));
		});
		// orderStatus -1 lists all of the user's station parcels.
		Server.on("dispatchOrder/findDispatchOrderList", r -> {
			int status = r.i("orderStatus", 1);
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject d : Store.latest(Store.mine("dispatchOrders", r.user), "createTime")) {
				if (status == -1 || d.getInt("orderStatus") == status) {
					JSONObject c = Store.find("expressCompanies", "expressCompanyCode", d.getString("expressCompanyCode"));
					l.add(new JSONObject(d.toString()).put("expressCompanyName", c.getString("expressCompanyName")).put("logoUrl", c.getString("logoUrl")));
				}
			}
			return Server.ok(Server.page(l, r));
		});
	}

	private static JSONObject order(Server.Req r) throws Exception {
		return Store.mine("collectParcelOrders", "collectParcelOrderId", r.p("orderId"), r.user);
	}
}
