package server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/** Part of the replacement server (a stand-in for the app's backend). Supermarket: product search, hot sales, cart, orders and their payment. */
public class Shop {

	public static void register() {
		Server.pub("index/findByProductName", r -> {
			String word = r.p("keyword", "");
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject p : Store.items("products")) {
				if (p.getInt("isOnLine") == 1 && (p.getString("productName").contains(word) || p.getString("slogan").contains(word))) {
					l.add(new JSONObject().put("productId", p.getString("productId")).put("productName", p.getString("productName"))
							.put("slogan", p.getString("slogan")));
				}
			}
			return Server.ok(Server.page(l, r));
		});
		Server.pub("shoppingCart/findHotSaleProduct", r -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject p : Store.items("products")) {
				if (p.getInt("isOnLine") == 1) {
					l.add(p);
				}
			}
			Collections.sort(l, (a, b) -> a.optInt("hotSale") - b.optInt("hotSale"));
			return Server.ok(Server.page(l, r));
		});
		Server.on("shoppingCart/add", r -> {
			JSONObject p = Store.find("products", "productId", r.p("productId", ""));
			int n = r.i("productCount", 1);
			if (p == null || p.getInt("isOnLine") != 1) {
				return Server.fail("商品已下架");
			}
			if (n < 1) {
				return Server.fail("商品数量不正确");
			}
			JSONObject c = cartRow(r.user, p.getString("productId"));
			if (c == null) {
				Store.add("carts", new JSONObject().put("shoppintCartId", Store.id("CT")).put("userId", r.user.getString("id"))
						.put("productId", p.getString("productId")).put("productCount", n));
			} else {
				c.put("productCount", c.getInt("productCount") + n);
			}
			return Server.ok("加入购物车成功", null);
		});
		// Keys "1" 闪电达 and "2" 当日达 after the product's deliveryType; each row is the product plus the cart fields.
		Server.on("shoppingCart/list", r -> {
			JSONObject groups = new JSONObject().put("1", new JSONArray()).put("2", new JSONArray());
			for (JSONObject c : Store.mine("carts", r.user)) {
				JSONObject p = Store.find("products", "productId", c.getString("productId"));
				groups.getJSONArray("" + p.getInt("deliveryType")).put(new JSONObject(p.toString())
						.put("shoppintCartId", c.getString("shoppintCartId")).put("productCount", c.getInt("productCount")));
			}
			return Server.ok(groups);
		});
		// type 1: productCount is a step (+1/-1); type 2: the new count.
		Server.on("shoppingCart/update", r -> {
			JSONObject c = Store.mine("carts", "shoppintCartId", r.p("shoppingCartId"), r.user);
			if (c == null) {
				return Server.fail("购物车商品不存在");
			}
			int n = r.i("productCount", 0) + (r.i("type", 1) == 1 ? c.getInt("productCount") : 0);
			if (n < 1 || n > 999) {
				return Server.fail("商品数量应在1到999之间");
			}
			c.put("productCount", n);
			return Server.ok("修改成功", null);
		});
		Server.on("shoppingCart/delete", r -> {
			List<String> ids = Arrays.asList(r.p("shoppingCartIds", "").split(","));
			int n = 0;
			for (JSONObject c : Store.mine("carts", r.user)) {
				if (ids.contains(c.getString("shoppintCartId"))) {
					Store.remove("carts", c);
					n++;
				}
			}
			return n == 0 ? Server.fail("请选择要删除的商品") : Server.ok("删除成功", null);
		});
		// The chosen products' cart rows become the order's items and leave the cart.
		Server.on("order/makeOrder", r -> {
			JSONObject a = Address.byId(r);
			if (a == null) {
				return Server.fail("请先选择收货地址");
			}
			List<String> ids = Arrays.asList(r.p("productIds", "").split(","));
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject c : Store.mine("carts", r.user)) {
				if (ids.contains(c.getString("productId"))) {
					rows.add(c);
				}
			}
			if (rows.isEmpty()) {
				return Server.fail("请选择要结算的商品");
			}
			String orderId = Store.id("SO"), now = Store.now();
			JSONArray items = new JSONArray();
			double total = 0;
			int points = 0;
			List<String> kinds = new ArrayList<String>();
			for (JSONObject c : rows) {
				JSONObject p = Store.find("products", "productId", c.getString("productId"));
				if (p.getInt("isOnLine") != 1) {
					return Server.fail(p.getString("productName") + "已下架");
				}
				int n = c.getInt("productCount");
				total += p.getDouble("salePrice") * n;
				points += p.getInt("integration") * n;
				String kind = p.getInt("deliveryType") == 1 ? "闪电达" : "当日达";
				if (!kinds.contains(kind)) {
					kinds.add(kind);
				}
				items.put(new JSONObject().put("shoppingOrderItemId", Store.id("SI")).put("shoppingOrderId", orderId)
						.put("productId", p.getString("productId")).put("productCount", n).put("productName", p.getString("productName"))
						.put("productPrice", p.getDouble("salePrice")).put("totalIntegration", "" + p.getInt("integration") * n)
						.put("productCode", p.getString("productCode")).put("articleNumber", p.getString("articleNumber"))
						.put("primaryImageUrl", p.getString("primaryImageUrl")).put("deliveryType", p.getInt("deliveryType"))
						.put("productImage", p.getString("productImage")));
			}
			for (JSONObject c : rows) {
				Store.remove("carts", c);
			}
			JSONObject community = Store.community(a.getString("serviceCommunityId"));
			Store.add("shoppingOrders", new JSONObject().put("shoppingOrderId", orderId).put("userId", r.user.getString("id"))
					.put("orderCode", Store.id("SC")).put("orderStatus", 1).put("receiverName", a.getString("contractName"))
					.put("receiverPhone", a.getString("mobile")).put("receiverAddr", a.getString("detailAddress"))
					.put("totalAmount", Store.cents(total)).put("paymentType", "").put("paymentTypeText", "")
					.put("onlineOfflinePay", "").put("paymentTime", "").put("paymentAmount", "").put("orderRemark", r.p("orderRemark", ""))
					.put("handleRemark", "").put("serviceCommunityId", community.getString("serviceCommunityId"))
					.put("communityName", community.getString("communityName")).put("earnTotalIntegration", "" + points)
					.put("finishOrderTime", "").put("isAssessment", "0").put("deliveryTypeDesc", String.join(",", kinds))
					.put("createTime", now).put("lastModifyTime", now).put("itemList", items).put("shoppingOrderRefund", JSONObject.NULL));
			return Server.ok("下单成功", new JSONObject().put("shoppingOrderId", orderId));
		});
		Server.on("shopping/order/payment", r -> {
			JSONObject o = order(r);
			if (o == null || o.getInt("orderStatus") != 1) {
				return Server.fail("订单不是待支付状态");
			}
			String channel = r.p("channelNo", "");
			JSONObject e = Store.pay(r.user, channel, o.getDouble("totalAmount"), "超市购物");
			if (e != null) {
				return e;
			}
			boolean offline = channel.equals("0099") || channel.equals("1099");
			String text = channel.equals("0004") ? "钱包支付" : channel.equals("0099") ? "现金支付" : "POS机支付";
			o.put("orderStatus", 2).put("paymentType", channel).put("paymentTypeText", text).put("onlineOfflinePay", offline ? "2" : "1")
					.put("paymentTime", Store.now()).put("paymentAmount", Store.money(o.getDouble("totalAmount"))).put("lastModifyTime", Store.now());
			return Server.ok(offline ? "下单成功，请在收货时付款" : "支付成功", null);
		});
		Server.on("order/getOrderList", r -> {
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (JSONObject o : Store.latest(Store.mine("shoppingOrders", r.user), "createTime")) {
				if (r.p("orderStatus") == null || o.getInt("orderStatus") == r.i("orderStatus", 0)) {
					l.add(o);
				}
			}
			return Server.ok(Server.page(l, r));
		});
		Server.on("order/detail/*", r -> {
			JSONObject o = Store.mine("shoppingOrders", "shoppingOrderId", r.tail, r.user);
			return Server.ok(o == null ? null : new JSONObject().put("shoppingOrder", o).put("shoppingOrderRefund", o.get("shoppingOrderRefund")));
		});
		Server.on("order/cancel", r -> status(r, "1", 7, "取消成功"));
		Server.on("order/delete", r -> {
			JSONObject o = order(r);
			if (o == null || o.getInt("orderStatus") < 5) {
				return Server.fail("该订单不能删除");
			}
			Store.remove("shoppingOrders", o);
			return Server.ok("删除成功", null);
		});
		Server.on("order/confirm", r -> {
			JSONObject o = order(r);
			JSONObject e = status(r, "23", 5, "确认收货成功");
			if (e.getInt("code") == 1) {
				o.put("finishOrderTime", Store.now());
				Store.points(r.user, o.getInt("earnTotalIntegration"), 1, "购物获得积分");
			}
			return e;
		});
		Server.on("order/refund", r -> {
			if (r.p("refundReason") == null) {
				return Server.fail("请填写退款原因");
			}
			JSONObject e = status(r, "23", 4, "退款申请已提交");
			if (e.getInt("code") == 1) {
				order(r).put("shoppingOrderRefund", new JSONObject().put("refundReason", r.p("refundReason")).put("refundTime", Store.now()));
			}
			return e;
		});
	}

	private static JSONObject cartRow(JSONObject user, String productId) throws Exception {
		for (JSONObject c : Store.mine("carts", user)) {
			if (c.getString("productId").equals(productId)) {
				return c;
			}
		}
		return null;
	}

	private static JSONObject order(Server.Req r) throws Exception {
		return Store.mine("shoppingOrders", "shoppingOrderId", r.p("shoppingOrderId"), r.user);
	}

	/** Moves the user's order from one of the statuses (digits of from) to status to. */
	private static JSONObject status(Server.Req r, String from, int to, String msg) throws Exception {
		JSONObject o = order(r);
		if (o == null || !from.contains("" + o.getInt("orderStatus"))) {
			return Server.fail("订单状态已变更");
		}
		o.put("orderStatus", to).put("lastModifyTime", Store.now());
		return Server.ok(msg, null);
	}
}
