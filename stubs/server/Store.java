package server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The replacement server's data: the whole seed.json held in memory as one JSONObject of named
 * lists, changed in place by the handlers, plus the account movements every payment shares.
 */
public class Store {

	public static JSONObject db;
	/** The server's own address, e.g. http://127.0.0.1:18080/; "{base}" in seed.json becomes it. */
	public static String base;
	private static int counter;

	static void load(String base) throws Exception {
		Store.base = base;
		String seed = new String(Files.readAllBytes(new File(System.getProperty("server.seed", "stubs/server/seed.json")).toPath()),
				StandardCharsets.UTF_8);
		db = new JSONObject(seed.replace("{base}", base));
		counter = 1000;
	}

	public static JSONArray list(String key) throws Exception {
		if (!db.has(key)) {
			db.put(key, new JSONArray());
		}
		return db.getJSONArray(key);
	}

	public static List<JSONObject> items(String key) throws Exception {
		JSONArray a = list(key);
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (int k = 0; k < a.length(); k++) {
			l.add(a.getJSONObject(k));
		}
		return l;
	}

	/** The items of a list that belong to the user (field userId). */
	public static List<JSONObject> mine(String key, JSONObject user) throws Exception {
		List<JSONObject> l = new ArrayList<JSONObject>();
		for (JSONObject o : items(key)) {
			if (o.optString("userId").equals(user.getString("id"))) {
				l.add(o);
			}
		}
		return l;
	}

	/** The item of that id when it belongs to the user, else null. */
	public static JSONObject mine(String key, String idField, String id, JSONObject user) throws Exception {
		JSONObject o = find(key, idField, id);
		return o != null && o.optString("userId").equals(user.getString("id")) ? o : null;
	}

	public static JSONObject find(String key, String idField, String id) throws Exception {
		for (JSONObject o : items(key)) {
			if (o.optString(idField).equals(id)) {
				return o;
			}
		}
		return null;
	}

	public static JSONObject add(String key, JSONObject item) throws Exception {
		list(key).put(item);
		return item;
	}

	public static void remove(String key, JSONObject item) throws Exception {
		JSONArray a = list(key);
		for (int k = 0; k < a.length(); k++) {
			if (a.get(k) == item) {
				a.remove(k);
				return;
			}
		}
	}

	/** Newest first by a "yyyy-MM-dd HH:mm:ss" field; among equal times the later added first. */
	public static List<JSONObject> latest(List<JSONObject> l, final String timeField) {
		Collections.reverse(l);
		Collections.sort(l, (a, b) -> b.optString(timeField).compareTo(a.optString(timeField)));
		return l;
	}

	/** A new id, unique within this run: prefix + number. */
	public static synchronized String id(String prefix) {
		return prefix + (++counter);
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
	}

	/** 周一..周日 of a "yyyy-MM-dd..." time. */
	public static String week(String time) throws Exception {
		Calendar c = Calendar.getInstance();
		c.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(time));
		return "周" + "日一二三四五六".charAt(c.get(Calendar.DAY_OF_WEEK) - 1);
	}

	/** The items newest first by a time field (as latest), copied with the weekday of that time as "week". */
	public static List<JSONObject> dated(List<JSONObject> l, String timeField) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject o : latest(l, timeField)) {
			out.add(new JSONObject(o.toString()).put("week", week(o.getString(timeField))));
		}
		return out;
	}

	/** An amount rounded to the fen. */
	public static double cents(double v) {
		return Math.round(v * 100) / 100.0;
	}

	public static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	public static JSONObject community(String id) throws Exception {
		return find("communities", "serviceCommunityId", id);
	}

	static JSONObject userByToken(String token) throws Exception {
		return token == null || token.isEmpty() ? null : find("users", "token", token);
	}

	static String newToken() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	/**
	 * Takes a payment of amount for the user. 0001/0002 give the envelope with the pay payload and
	 * pay nothing; 0004 gives null once the wallet is debited, or a code 0 envelope when short;
	 * 0099/1099 (offline) give null. Null means: mark the order paid and answer success.
	 */
	public static JSONObject pay(JSONObject user, String channelNo, double amount, String description) throws Exception {
		if ("0001".equals(channelNo)) {
			JSONObject d = new JSONObject().put("appid", "wx-stand-in").put("partnerid", "1000000001")
					.put("prepayid", id("wx")).put("noncestr", newToken()).put("timestamp", "" + System.currentTimeMillis() / 1000)
					.put("package", "Sign=WXPay").put("sign", "stand-in");
			return Server.ok("请在微信中完成支付", new JSONObject().put("data", d));
		}
		if ("0002".equals(channelNo)) {
			JSONObject d = new JSONObject().put("PayInfo", "out_trade_no=" + id("ali") + "&total_amount=" + money(amount));
			return Server.ok("请在支付宝中完成支付", new JSONObject().put("data", d));
		}
		if ("0004".equals(channelNo)) {
			return debit(user, amount, description) ? null : Server.fail("钱包余额不足");
		}
		if ("0099".equals(channelNo) || "1099".equals(channelNo)) {
			return null;
		}
		return Server.fail("不支持的支付方式");
	}

	/** Lowers the balance and records it (wallet transaction, message); false when short. */
	public static boolean debit(JSONObject user, double amount, String description) throws Exception {
		double bal = user.getDouble("avlBal");
		if (amount > bal + 0.0001) {
			return false;
		}
		user.put("avlBal", cents(bal - amount));
		add("walletTrans", new JSONObject().put("walletTransId", id("WT")).put("userId", user.getString("id"))
				.put("createTime", now()).put("description", description).put("dcFlag", "2").put("transAmount", amount));
		message(user, 1, "您的账户支出 " + money(amount) + " 元（" + description + "）");
		return true;
	}

	/** Earns (dcFlag 1) or spends (dcFlag 2) points and records it; the caller has checked a spending. */
	public static void points(JSONObject user, int n, int dcFlag, String content) throws Exception {
		if (n == 0) {
			return;
		}
		user.put("avlIntegration", user.getInt("avlIntegration") + (dcFlag == 1 ? n : -n));
		add("integrations", new JSONObject().put("acctTranDetailId", id("T")).put("userId", user.getString("id"))
				.put("createTime", now()).put("content", content).put("transIntegration", n).put("dcFlag", dcFlag));
	}

	/** A push message for the user: type 1 account money, 2 device login, other recommendations. */
	public static void message(JSONObject user, int type, String content) throws Exception {
		add("messages", new JSONObject().put("pushMessageId", id("M")).put("userId", user.getString("id"))
				.put("messageType", type).put("messageContent", content).put("createTime", now()));
	}
}
