/*
 * Runs HttpUtil.post against an in-process JDK HttpServer on a free loopback port, made before
 * each test and stopped after it. The /ok handler decodes the form body into an ordered map and
 * keeps it with the Content-Type, X-GL-Sign and X-GL-Token headers, which the tests compare with
 * what they sent; /fail answers 500. The session headers come from HttpUtil.getHeader, fed by a
 * user token saved in preferences.
 */
package com.cyrerel.shequ.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilTest {
	private HttpServer server;
	private String base;
	/** The form fields of the last request, decoded, in the order sent. */
	private volatile Map<String, String> form;
	/**
	 * These fields are written on the server's handler thread and read on the test thread, hence
	 * volatile.
	 */
	private volatile String contentType;
	private volatile String sign;
	private volatile String token;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back into base once the server
		// starts.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/ok", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			in.transferTo(bytes);
			Map<String, String> fields = new LinkedHashMap<String, String>();
			// Splitting on & before decoding keeps an encoded %26 inside its value, and the limit
			// of 2 keeps any = in the value. An empty body gives one empty pair, which is skipped.
			for (String pair : bytes.toString("UTF-8").split("&")) {
				if (!pair.isEmpty()) {
					String[] kv = pair.split("=", 2);
					fields.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
				}
			}
			form = fields;
			contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			sign = exchange.getRequestHeaders().getFirst("X-GL-Sign");
			token = exchange.getRequestHeaders().getFirst("X-GL-Token");
			byte[] reply = "{\"code\":1,\"msg\":\"成功\"}".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(reply);
			}
		});
		server.createContext("/fail", exchange -> {
			// The body reads like success, so only the 500 status can make post return null.
			byte[] reply = "{\"code\":1}".getBytes("UTF-8");
			exchange.sendResponseHeaders(500, reply.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(reply);
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	@Test
	public void postSendsFormBodyAndSessionHeadersAndReturnsBody() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// getHeader is expected to take the X-GL-Token value from this saved user.
		SharePreferenceUtils.saveUser(Collections.singletonMap("token", "tok-1"), context);
		Map<String, Object> params = new LinkedHashMap<String, Object>();
		params.put("currentPage", 2);
		params.put("name", "张 三&x");
		params.put("missing", null);

		String result = HttpUtil.post(base + "ok", HttpUtil.getHeader(context), params);

		assertEquals("{\"code\":1,\"msg\":\"成功\"}", result);
		Map<String, String> expected = new LinkedHashMap<String, String>();
		expected.put("currentPage", "2");
		expected.put("name", "张 三&x");
		// The null parameter is expected to be sent as the text null, not left out.
		expected.put("missing", "null");
		assertEquals(expected, form);
		assertEquals("application/x-www-form-urlencoded; charset=UTF-8", contentType);
		assertEquals("YOUR_SIGN_KEY", sign);
		assertEquals("tok-1", token);
	}

	@Test
	public void postReturnsNullWhenStatusIsNot200() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		assertNull(HttpUtil.post(base + "fail", HttpUtil.getHeader(context), new LinkedHashMap<String, Object>()));
	}
}
