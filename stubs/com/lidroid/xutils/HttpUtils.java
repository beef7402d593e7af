/*
 * Stand-in for xUtils' HttpUtils: sends the params as a multipart/form-data request on a
 * background thread and reports back on the main thread.
 */
package com.lidroid.xutils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class HttpUtils {
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Returns nothing and never calls onLoading, unlike xUtils, whose send returns an HttpHandler
	 * and reports progress.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<T> callBack) {
		mHandler.post(callBack::onStart);
		new Thread(() -> {
			try {
				String body = request(method, url, params);
				@SuppressWarnings("unchecked")
				ResponseInfo<T> info = new ResponseInfo<T>((T) body);
				mHandler.post(() -> callBack.onSuccess(info));
			} catch (HttpException e) {
				mHandler.post(() -> callBack.onFailure(e, e.getMessage()));
			} catch (IOException e) {
				HttpException error = new HttpException(e);
				mHandler.post(() -> callBack.onFailure(error, e.getMessage()));
			}
		}).start();
	}

	private static String request(HttpRequest.HttpMethod method, String url, RequestParams params)
			throws IOException, HttpException {
		StringBuilder fullUrl = new StringBuilder(url);
		char separator = url.contains("?") ? '&' : '?';
		for (Map.Entry<String, String> e : params.getQueryStringParams().entrySet()) {
			fullUrl.append(separator).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue(), "UTF-8"));
			separator = '&';
		}
		String boundary = "----xutils" + System.nanoTime();
		HttpURLConnection conn = (HttpURLConnection) new URL(fullUrl.toString()).openConnection();
		try {
			conn.setRequestMethod(method.name());
			conn.setDoOutput(true);
			for (Map.Entry<String, String> e : params.getHeaders().entrySet()) {
				conn.setRequestProperty(e.getKey(), e.getValue());
			}
			// Every request goes out as multipart/form-data here, even without files, whereas
			// xUtils sends text-only body parameters URL-encoded.
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			try (OutputStream out = conn.getOutputStream()) {
				for (Map.Entry<String, String> e : params.getBodyParams().entrySet()) {
					write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n" + e.getValue() + "\r\n");
				}
				for (Map.Entry<String, File> e : params.getFileParams().entrySet()) {
					write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"; filename=\"" + e.getValue().getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
					try (InputStream in = new FileInputStream(e.getValue())) {
						copy(in, out);
					}
					write(out, "\r\n");
				}
				write(out, "--" + boundary + "--\r\n");
			}
			int code = conn.getResponseCode();
			// Any status other than 200 is a failure here, while xUtils takes every status below
			// 300 as success.
			if (code != HttpURLConnection.HTTP_OK) {
				throw new HttpException(code + " " + conn.getResponseMessage());
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				copy(in, body);
			}
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes(StandardCharsets.UTF_8));
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int n;
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
	}
}
