package server;

import java.util.Base64;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the replacement server (a stand-in for the app's backend). The H5 pages under /h5/, in their plainest form: the stored data as HTML, with
 * links that call the app's JavaScript bridge under the name given by the "alias" parameter.
 * Also the pictures (any /h5/img/*.png) and the voice-order sample (/h5/voice.mp3).
 */
public class H5 {

	private static final byte[] PNG = Base64.getDecoder()
			.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

	public static void register() {
		Server.pub("h5/*", r -> {
			String t = r.tail, html;
			if (t.startsWith("img/")) {
				Server.reply(r.ex, "image/png", PNG);
				return null;
			}
			if (t.equals("voice.mp3")) {
				Server.reply(r.ex, "audio/mpeg", silentMp3());
				return null;
			}
			switch (t) {
			case "mall":
				html = "<p><a href=\"#\" onclick=\"" + call("goShoppingOrderView") + "\">我的订单</a></p>" + categories() + products(null, null);
				break;
			case "classify":
				html = categories();
				break;
			case "productList":
				html = products(r.p("productCategoryId"), r.p("productName"));
				break;
			case "product/info": {
				JSONObject p = product(r);
				html = "<img src=\"" + esc(p.getString("primaryImageUrl")) + "\"><h4>" + esc(p.getString("productName")) + "</h4><p>"
						+ esc(p.getString("slogan")) + "</p><p>￥" + Store.money(p.getDouble("salePrice")) + " <s>￥"
						+ Store.money(p.getDouble("marketPrice")) + "</s></p><p><a href=\"#\" onclick=\""
						+ call("goProductDescView", productUrl("desc", p)) + "\">商品详情</a> <a href=\"#\" onclick=\""
						+ call("goProductCommentListView", productUrl("comments", p)) + "\">商品评价</a></p>";
				break;
			}
			case "product/desc":
				html = "<p>" + esc(product(r).getString("productDesc")) + "</p>";
				break;
			case "product/comments": {
				StringBuilder s = new StringBuilder();
				for (JSONObject c : Store.latest(Store.items("productComments"), "createTime")) {
					if (c.getString("productId").equals(r.p("productId"))) {
						s.append(item(esc(c.getString("nickName")) + " " + "★★★★★".substring(0, c.getInt("score")) + "<br>"
								+ esc(c.getString("content")) + "<br><small>" + c.getString("createTime") + "</small>"));
					}
				}
				html = s.length() == 0 ? "<p>暂无评价</p>" : s.toString();
				break;
			}
			case "product/comment": {
				JSONObject o = Store.find("shoppingOrders", "shoppingOrderId", r.p("orderId", ""));
				StringBuilder s = new StringBuilder();
				JSONArray items = o == null ? new JSONArray() : o.getJSONArray("itemList");
				for (int k = 0; k < items.length(); k++) {
					s.append(item(esc(items.getJSONObject(k).getString("productName")) + " ×" + items.getJSONObject(k).getInt("productCount")));
				}
				html = o == null ? "<p>订单不存在</p>"
						: "<p>订单号 " + esc(o.getString("orderCode")) + "</p>" + s + form("h5/api/productComment", o.getString("shoppingOrderId"),
								"goShoppingOrderView");
				break;
			}
			case "domestic/comment": {
				JSONObject o = Store.find("domesticOrders", "domesticOrderId", r.p("orderId", ""));
				html = o == null ? "<p>订单不存在</p>"
						: "<p>订单号 " + esc(o.getString("orderCode")) + "</p><p>服务地址 " + esc(o.getString("serviceAddress")) + "</p>"
								+ form("h5/api/domesticComment", o.getString("domesticOrderId"), "goDomesticOrderView");
				break;
			}
			case "tempDesc":
				html = "<p>临时钟点工按小时计费，每小时" + Store.money(Store.db.getJSONObject("tempDomesticConfig").getDouble("servicePrice")) + "元，可预约明天起7天内8:00-18:00的时段，每次2-4小时。</p><p>服务内容：日常清洁、整理收纳、厨房清洁。服务完成后请在订单中确认完成并评价。</p>";
				break;
			case "protocol":
				html = "<p>欢迎使用社区服务。注册和使用本应用即表示您同意本协议。</p><p>您应妥善保管账号和支付密码，因保管不当造成的损失由您自行承担。</p>";
				break;
			case "rule":
				html = "<p>购物、缴费可获得积分，缴纳物业费、停车费时可用积分抵扣，每" + Store.db.getInt("propertyIntegralRate") + "积分抵扣1元。</p>";
				break;
			case "locating":
				html = "<p>地面停车位位于小区东门入口右侧，地下停车场入口在3号楼北侧。</p>";
				break;
			case "share": {
				JSONObject u = Store.find("users", "id", r.p("recomId", ""));
				html = "<p>" + (u == null ? "" : esc(u.getString("nickName")) + " ") + "邀请您使用社区服务：缴费、超市、家政、快递一站搞定。</p>";
				break;
			}
			case "adver":
				html = "<h4>" + esc(r.p("title", "")) + "</h4><p><a href=\"#\" onclick=\"" + call("goProductListView", Store.base + "h5/productList")
						+ "\">去逛逛</a></p>";
				break;
			case "topic":
				html = topics(r.p("id"));
				break;
			case "notice": {
				JSONObject n = Store.find("notices", "propertyNoticeActivityId", r.p("propertyNoticeActivityId", ""));
				html = n == null ? "<p>通知不存在</p>" : "<h4>" + esc(n.getString("title")) + "</h4><small>" + n.getString("lastModifyTime")
						+ "</small><img src=\"" + esc(n.getString("largeCoverImageUrl")) + "\"><p>" + esc(n.getString("detailDesc")) + "</p>";
				break;
			}
			default:
				return Server.fail("页面不存在: " + t);
			}
			// The advert screen loads the advert's link as it is and registers its bridge as productInfo.
			String alias = r.p("alias", t.equals("adver") ? "productInfo" : "");
			Server.reply(r.ex, "text/html; charset=UTF-8", page(alias.replaceAll("\\W", ""), html).getBytes(StandardCharsets.UTF_8));
			return null;
		});
		Server.on("h5/api/productComment", r -> {
			JSONObject o = Store.mine("shoppingOrders", "shoppingOrderId", r.p("orderId"), r.user);
			JSONObject bad = check(r, o, o != null && o.getInt("orderStatus") == 5);
			if (bad != null) {
				return bad;
			}
			JSONArray items = o.getJSONArray("itemList");
			for (int k = 0; k < items.length(); k++) {
				Store.add("productComments", new JSONObject().put("productCommentId", Store.id("PCM"))
						.put("productId", items.getJSONObject(k).getString("productId")).put("shoppingOrderId", o.getString("shoppingOrderId"))
						.put("nickName", r.user.getString("nickName")).put("score", score(r)).put("content", r.p("content"))
						.put("createTime", Store.now()));
			}
			o.put("isAssessment", "1");
			return Server.ok("评价成功", null);
		});
		Server.on("h5/api/domesticComment", r -> {
			JSONObject o = Store.mine("domesticOrders", "domesticOrderId", r.p("orderId"), r.user);
			JSONObject bad = check(r, o, o != null && o.getInt("status") == 6);
			if (bad != null) {
				return bad;
			}
			JSONArray workers = o.optJSONArray("workerIds");
			for (int k = 0; workers != null && k < workers.length(); k++) {
				Store.add("employerComments", new JSONObject().put("workerId", workers.getString(k)).put("nickName", r.user.getString("nickName"))
						.put("portraitUrl", r.user.getString("portraitUrl")).put("score", score(r))
						.put("assessmentContent", r.p("content")).put("assessmentTime", Store.now()));
			}
			o.put("isAssessment", "1");
			return Server.ok("评价成功", null);
		});
	}

	/** The review's score, 1 to 5. */
	private static int score(Server.Req r) {
		return Math.max(1, Math.min(5, r.i("score", 5)));
	}

	/** Null when the user may review the order now, else the failure envelope. */
	private static JSONObject check(Server.Req r, JSONObject o, boolean finished) throws Exception {
		if (o == null) {
			return Server.fail("订单不存在");
		}
		if (!finished) {
			return Server.fail("订单未完成，不能评价");
		}
		if ("1".equals(o.optString("isAssessment"))) {
			return Server.fail("该订单已评价");
		}
		return r.p("content") == null ? Server.fail("请填写评价内容") : null;
	}

	private static String page(String alias, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
				+ "<style>body{font-family:sans-serif;margin:12px}.item{border-bottom:1px solid #ddd;padding:8px 0}img{max-width:100%}</style>"
				+ "<script>var b=window['" + alias + "']||{};</script></head><body>" + body + "</body></html>";
	}

	/** An onclick calling the bridge method with string arguments. */
	private static String call(String method, String... args) {
		StringBuilder s = new StringBuilder("b." + method + "(");
		for (int k = 0; k < args.length; k++) {
			s.append(k == 0 ? "" : ",").append('\'').append(args[k].replace("\\", "\\\\").replace("'", "\\'")).append('\'');
		}
		return esc(s + ");return false;");
	}

	/** The review form: score and text, sent with the bridge's token; on success back to the order list. */
	private static String form(String api, String orderId, String back) {
		return "<p>评分 <select id=\"score\"><option>5</option><option>4</option><option>3</option><option>2</option><option>1</option></select></p>"
				+ "<p><textarea id=\"content\" rows=\"4\" style=\"width:100%\"></textarea></p><button onclick=\"send()\">提交评价</button>"
				+ "<script>function send(){var x=new XMLHttpRequest();x.open('POST','" + Store.base + api + "');"
				+ "x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');x.setRequestHeader('X-GL-Token',b.getToken());"
				+ "x.onload=function(){var o=JSON.parse(x.responseText);b.alert(o.msg);if(o.code==1)b." + back + "();};"
				+ "x.send('orderId=" + orderId + "&score='+document.getElementById('score').value+'&content='"
				+ "+encodeURIComponent(document.getElementById('content').value));}</script>";
	}

	private static String categories() throws Exception {
		StringBuilder s = new StringBuilder();
		for (JSONObject c : Store.items("categories")) {
			s.append(item("<a href=\"#\" onclick=\"" + call("goProductListView", Store.base + "h5/productList?productCategoryId="
					+ c.getString("productCategoryId")) + "\">" + esc(c.getString("categoryName")) + "</a>"));
		}
		return s.toString();
	}

	/** The on-line products, of a category or matching a name when given. */
	private static String products(String categoryId, String name) throws Exception {
		StringBuilder s = new StringBuilder();
		for (JSONObject p : Store.items("products")) {
			if (p.getInt("isOnLine") == 1 && (categoryId == null || categoryId.equals(p.getString("productCategoryId")))
					&& (name == null || p.getString("productName").contains(name))) {
				s.append(item("<a href=\"#\" onclick=\"" + call("goProductView", productUrl("info", p), productUrl("desc", p),
						productUrl("comments", p), p.getString("productId")) + "\"><img src=\"" + esc(p.getString("primaryImageUrl"))
						+ "\" width=\"60\"> " + esc(p.getString("productName")) + "</a> ￥" + Store.money(p.getDouble("salePrice"))));
			}
		}
		return s.length() == 0 ? "<p>暂无商品</p>" : s.toString();
	}

	private static JSONObject product(Server.Req r) throws Exception {
		JSONObject p = Store.find("products", "productId", r.p("productId", ""));
		if (p == null) {
			throw new IllegalArgumentException("商品不存在");
		}
		return p;
	}

	private static String productUrl(String page, JSONObject p) throws Exception {
		return Store.base + "h5/product/" + page + "?productId=" + p.getString("productId");
	}

	/** The forum topics (each opens its page or is shared), or one topic with its share button. */
	private static String topics(String id) throws Exception {
		StringBuilder s = new StringBuilder();
		for (JSONObject t : Store.latest(Store.items("topics"), "createDate")) {
			if (id == null) {
				s.append(item("<a href=\"#\" onclick=\"" + call("goTopicDetailView", t.getString("topicId"), t.getString("createDate"),
						t.getString("imageUrl"), Store.base + "h5/topic?id=" + t.getString("topicId")) + "\">" + esc(t.getString("title"))
						+ "</a><br><small>" + esc(t.getString("nickName")) + " " + t.getString("createDate") + "</small> <a href=\"#\" onclick=\""
						+ call("topicShare") + "\">分享</a>"));
			} else if (t.getString("topicId").equals(id)) {
				s.append("<h4>" + esc(t.getString("title")) + "</h4><img src=\"" + esc(t.getString("imageUrl")) + "\"><p>"
						+ esc(t.getString("content")) + "</p><button onclick=\"" + call("topicShare") + "\">分享</button>");
			}
		}
		return s.length() == 0 ? "<p>暂无话题</p>" : s.toString();
	}

	private static String item(String html) {
		return "<div class=\"item\">" + html + "</div>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
	}

	/** Half a second of silent MPEG audio: frames of 128 kbit/s 44.1 kHz with empty data. */
	private static byte[] silentMp3() {
		byte[] b = new byte[417 * 20];
		for (int k = 0; k < b.length; k += 417) {
			b[k] = (byte) 0xFF;
			b[k + 1] = (byte) 0xFB;
			b[k + 2] = (byte) 0x90;
		}
		return b;
	}
}
