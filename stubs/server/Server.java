package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stands in for the app's backend: an HTTP server on 127.0.0.1 answering every API path with the
 * {"code","msg","data"} envelope, from the in-memory data of Store.
 */
public class Server {

	/** Answers one request: an envelope from ok/fail, or null after writing a raw reply itself. */
	public interface Handler {
		JSONObject handle(Req r) throws Exception;
	}

	/** One request: its path, its parameters and uploaded files, and the user of its token. */
	public static class Req {
		public HttpExchange ex;
		public String path, tail;
		public Map<String, String> params = new HashMap<String, String>();
		public Map<String, byte[]> files = new HashMap<String, byte[]>();
		public JSONObject user;

		/** The parameter, or null when absent, empty or the text "null". */
		public String p(String name) {
			String v = params.get(name);
			return v == null || v.isEmpty() || v.equals("null") ? null : v;
		}

		public String p(String name, String def) {
			String v = p(name);
			return v == null ? def : v;
		}

		public int i(String name, int def) {
			String v = p(name);
			return v == null ? def : (int) Double.parseDouble(v.trim());
		}

		/** Whether the uploaded file of that part came, not empty. */
		public boolean file(String name) {
			byte[] b = files.get(name);
			return b != null && b.length > 0;
		}

		public double d(String name, double def) {
			String v = p(name);
			return v == null ? def : Double.parseDouble(v.trim());
		}
	}

	private static final Map<String, Handler> ROUTES = new HashMap<String, Handler>();
	private static final Set<String> PUBLIC = new HashSet<String>();
	private static HttpServer http;
	private static ExecutorService worker;

	/** Registers a private path: without a valid X-GL-Token it answers code 0 "请先登录". */
	public static void on(String path, Handler h) {
		ROUTES.put(path, h);
	}

	/** Registers a public path (r.user may be null). A path ending in "/*" matches any tail. */
	public static void pub(String path, Handler h) {
		ROUTES.put(path, h);
		PUBLIC.add(path);
	}

	/** Loads the seed afresh and listens on 127.0.0.1:port, replacing a server already running. */
	public static synchronized void start(int port) throws Exception {
		stop();
		Store.load("http://127.0.0.1:" + port + "/");
		if (ROUTES.isEmpty()) {
			Account.register();
			Community.register();
			Common.register();
			MyCenter.register();
			Address.register();
			Wallet.register();
			H5.register();
			Property.register();
			Shop.register();
			Domestic.register();
			Express.register();
		}
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", Server::serve);
		// One daemon thread answers every request in turn, so the data needs no locking.
		worker = Executors.newSingleThreadExecutor(task -> {
			Thread t = new Thread(task, "server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(worker);
		http.start();
	}

	public static synchronized void stop() {
		if (http != null) {
			http.stop(0);
			worker.shutdown();
			http = null;
		}
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
		System.out.println("server: listening on " + Store.base);
	}

	public static JSONObject ok(Object data) {
		return ok("操作成功", data);
	}

	public static JSONObject ok(String msg, Object data) {
		return envelope(1, msg, data);
	}

	public static JSONObject fail(String msg) {
		return envelope(0, msg, null);
	}

	private static JSONObject envelope(int code, String msg, Object data) {
		JSONObject o = new JSONObject();
		try {
			o.put("code", code).put("msg", msg).put("data", data == null ? JSONObject.NULL : data);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return o;
	}

	/** The paged wrapper {"data":[page currentPage of pageSize],"totalItem":n}. */
	public static JSONObject page(List<JSONObject> items, Req r) throws Exception {
		int size = r.i("pageSize", 10), from = (r.i("currentPage", 1) - 1) * size;
		JSONArray a = new JSONArray();
		for (int k = Math.max(from, 0); k < items.size() && k < from + size; k++) {
			a.put(items.get(k));
		}
		return new JSONObject().put("data", a).put("totalItem", items.size());
	}

	/** Writes a raw reply (H5 pages, images, the APK). */
	public static void reply(HttpExchange ex, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void serve(HttpExchange ex) throws IOException {
		JSONObject res;
		try {
			Req r = new Req();
			r.ex = ex;
			// the app also asks for BASE + "/wallet/...": "//wallet" would read as an authority, so the raw URI is used
			r.path = ex.getRequestURI().toString().replaceAll("[?#].*", "").replaceAll("/+", "/").replaceAll("^/|/$", "");
			Handler h = ROUTES.get(r.path);
			String key = r.path;
			for (int cut = r.path.lastIndexOf('/'); h == null && cut > 0; cut = r.path.lastIndexOf('/', cut - 1)) {
				key = r.path.substring(0, cut) + "/*";
				h = ROUTES.get(key);
				r.tail = r.path.substring(cut + 1);
			}
			parse(ex, r);
			r.user = Store.userByToken(ex.getRequestHeaders().getFirst("X-GL-Token"));
			if (h == null) {
				res = fail("接口不存在: " + r.path);
			} else if (r.user == null && !PUBLIC.contains(key)) {
				res = fail("请先登录");
			} else {
				res = h.handle(r);
			}
		} catch (Exception e) {
			e.printStackTrace();
			res = fail("服务器错误: " + e);
		}
		if (res != null) {
			reply(ex, "application/json; charset=UTF-8", res.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void parse(HttpExchange ex, Req r) throws Exception {
		form(ex.getRequestURI().getRawQuery(), r.params);
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		type = type == null ? "" : type;
		if (type.startsWith("multipart/form-data")) {
			multipart(body, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), r);
		} else if (type.startsWith("application/json")) {
			JSONObject o = new JSONObject(new String(body, StandardCharsets.UTF_8));
			for (Iterator<String> k = o.keys(); k.hasNext();) {
				String name = k.next();
				r.params.put(name, o.optString(name));
			}
		} else {
			form(new String(body, StandardCharsets.UTF_8), r.params);
		}
	}

	private static void form(String s, Map<String, String> into) throws Exception {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
	}

	/** Text parts go to params, parts with a filename to files. */
	private static void multipart(byte[] body, String boundary, Req r) {
		String all = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : all.split(java.util.regex.Pattern.quote("--" + boundary))) {
			int head = part.indexOf("\r\n\r\n");
			if (head < 0) {
				continue;
			}
			String headers = part.substring(0, head);
			String value = part.substring(head + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
			String name = headers.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
			if (headers.contains("filename=")) {
				r.files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
			} else {
				r.params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
