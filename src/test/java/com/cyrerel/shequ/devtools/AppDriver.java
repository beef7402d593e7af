package com.cyrerel.shequ.devtools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;
import com.cyrerel.shequ.utils.SharePreferenceUtils;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs the app as a user would: starts the replacement server, starts activities as the app starts them (and
 * goes back to the previous one when a screen finishes, handing on its result), lets the background requests and
 * the main looper run, and finds views in every window (screens, dialogs, popups) to type into and click.
 */
public class AppDriver {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Intent> startedBy = new ArrayList<>();
	private final Application app = RuntimeEnvironment.getApplication();
	/** When set, each new screen's view tree is printed and a PNG of it is saved there. */
	public File screens;

	/**
	 * Starts the replacement server on the port of the app's USER_APP_BASE_URL setting. With -Dapp.port the
	 * settings are moved to that port first, so that several builds can run side by side.
	 */
	public static void startServer() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		URL base = new URL(SharePreferenceUtils.read("USER_APP_BASE_URL", app));
		String port = System.getProperty("app.port", "");
		if (!port.isEmpty()) {
			Map<String, String> moved = new HashMap<>();
			for (Map.Entry<String, ?> e : app.getSharedPreferences(SharePreferenceUtils.str_name, 0).getAll().entrySet()) {
				moved.put(e.getKey(), String.valueOf(e.getValue()).replace(":" + base.getPort() + "/", ":" + port + "/"));
			}
			SharePreferenceUtils.save(moved, app);
			base = new URL(SharePreferenceUtils.read("USER_APP_BASE_URL", app));
		}
		server.Server.start(base.getPort());
	}

	public static void stopServer() {
		server.Server.stop();
	}

	/** Starts the launcher activity from the manifest. */
	public Activity launch() throws Exception {
		return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	@SuppressWarnings("unchecked")
	public Activity start(Intent intent) throws Exception {
		if (!stack.isEmpty()) {
			stack.get(stack.size() - 1).pause().stop();
		}
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent).setup();
		stack.add(c);
		startedBy.add(intent);
		show();
		return c.get();
	}

	/** Logs the seeded user in through the login screen, as StartActivity leads there, and lands on MainActivity. */
	public Activity login() throws Exception {
		start(new Intent(app, com.cyrerel.shequ.activity.LoginActivity.class));
		type("et_phone", "13800001111").type("et_password", "123456").click("login_btn");
		return settle(1000).top();
	}

	public Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	/** Lets background work and the main looper run for about ms of real and clock time, following the screens. */
	public AppDriver settle(long ms) throws Exception {
		long end = System.currentTimeMillis() + ms;
		do {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			follow();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
		return this;
	}

	private void follow() throws Exception {
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
				start(next);
			} else {
				System.out.println(">>> outside the app: " + next);
			}
		}
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			@SuppressWarnings("unchecked")
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
			Robolectric.buildService(cls, next).create().startCommand(0, 1);
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Activity a = stack.get(i).get();
			if (!a.isFinishing() || a.isDestroyed()) {
				continue;
			}
			boolean wasTop = i == stack.size() - 1;
			Intent by = startedBy.remove(i);
			stack.remove(i).pause().stop().destroy();
			if (i > 0) {
				shadowOf(stack.get(i - 1).get()).receiveResult(by, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
			}
			if (wasTop && !stack.isEmpty()) {
				stack.get(stack.size() - 1).restart().start().resume();
				show();
			}
		}
	}

	/** The view with this id name in the topmost window that has it (dialogs and popups over the screen first). */
	public View view(String idName) throws Exception {
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		List<View> roots = roots();
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = roots.get(i).findViewById(id);
			if (v != null && v.isShown()) {
				return v;
			}
		}
		throw new IllegalArgumentException("no view " + idName + " on " + top().getClass().getSimpleName());
	}

	@SuppressWarnings("unchecked")
	private static List<View> roots() throws Exception {
		Class<?> g = Class.forName("android.view.WindowManagerGlobal");
		Object global = g.getMethod("getInstance").invoke(null);
		Field f = g.getDeclaredField("mViews");
		f.setAccessible(true);
		return new ArrayList<>((List<View>) f.get(global));
	}

	public AppDriver type(String idName, String text) throws Exception {
		((TextView) view(idName)).setText(text);
		return this;
	}

	public AppDriver click(String idName) throws Exception {
		View v = view(idName);
		if (!v.performClick()) {
			throw new IllegalStateException(idName + " took no click");
		}
		return settle(300);
	}

	/** Clicks row pos of a list or grid. */
	public AppDriver item(String idName, int pos) throws Exception {
		AdapterView<?> list = (AdapterView<?>) view(idName);
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
		return settle(300);
	}

	public AppDriver back() throws Exception {
		top().onBackPressed();
		return settle(300);
	}

	/** Calls what a web page would call: method of the JavaScript bridge registered under alias in the screen. */
	public AppDriver js(String alias, String method, String... args) throws Exception {
		Object bridge = null;
		for (View root : roots()) {
			bridge = bridge(root, alias);
			if (bridge != null) {
				break;
			}
		}
		if (bridge == null) {
			throw new IllegalArgumentException("no bridge " + alias + " on " + top().getClass().getSimpleName());
		}
		for (Method m : bridge.getClass().getMethods()) {
			if (m.getName().equals(method) && m.getParameterCount() == args.length) {
				m.invoke(bridge, (Object[]) args);
				return settle(300);
			}
		}
		throw new IllegalArgumentException("no bridge method " + alias + "." + method);
	}

	private static Object bridge(View v, String alias) {
		if (v instanceof WebView) {
			return shadowOf((WebView) v).getJavascriptInterface(alias);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Object b = bridge(((ViewGroup) v).getChildAt(i), alias);
				if (b != null) {
					return b;
				}
			}
		}
		return null;
	}

	/** Runs steps such as "wait:4;type:et_phone=13800001111;click:login_btn;item:list=0;js:alias.method=a,b;back". */
	public void run(String steps) throws Exception {
		for (String step : steps.split(";")) {
			step = step.trim();
			if (step.isEmpty()) {
				continue;
			}
			System.out.println(">>> " + step);
			String[] kv = step.split(":", 2);
			String arg = kv.length > 1 ? kv[1] : "";
			switch (kv[0]) {
			case "wait":
				settle((long) (Double.parseDouble(arg) * 1000));
				break;
			case "type":
				type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
				break;
			case "click":
				click(arg);
				break;
			case "item":
				item(arg.substring(0, arg.indexOf('=')), Integer.parseInt(arg.substring(arg.indexOf('=') + 1)));
				break;
			case "js":
				String call = arg.contains("=") ? arg.substring(0, arg.indexOf('=')) : arg;
				String[] values = arg.contains("=") ? arg.substring(arg.indexOf('=') + 1).split(",") : new String[0];
				js(call.substring(0, call.indexOf('.')), call.substring(call.indexOf('.') + 1), values);
				break;
			case "back":
				back();
				break;
			default:
				throw new IllegalArgumentException("unknown step " + step);
			}
			settle(1000);
			show();
		}
	}

	private void show() throws Exception {
		if (screens == null || stack.isEmpty()) {
			return;
		}
		Activity a = top();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println(">>> screen " + a.getClass().getName());
		List<View> roots = roots();
		for (View root : roots) {
			System.out.print(dump(root));
		}
		View decor = a.getWindow().getDecorView();
		if (decor.getWidth() > 0 && decor.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			// the screen, then the windows over it (dialogs, popups, the floating button) where they stand
			for (View root : roots.subList(Math.max(0, roots.indexOf(decor)), roots.size())) {
				int[] at = new int[2];
				root.getLocationOnScreen(at);
				canvas.save();
				canvas.translate(at[0], at[1]);
				root.draw(canvas);
				canvas.restore();
			}
			screens.mkdirs();
			File png = new File(screens, String.format("%02d-%s.png", screens.list().length, a.getClass().getSimpleName()));
			try (OutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println(">>> screenshot " + png.getAbsolutePath());
		}
	}

	static String dump(View root) {
		StringBuilder sb = new StringBuilder();
		dump(root, 0, sb);
		return sb.toString();
	}

	private static void dump(View v, int depth, StringBuilder sb) {
		if (v.getVisibility() == View.GONE) {
			return;
		}
		for (int i = 0; i < depth; i++) {
			sb.append("  ");
		}
		sb.append(v.getClass().getSimpleName());
		if (v.getId() != View.NO_ID) {
			try {
				sb.append(" id=").append(v.getResources().getResourceEntryName(v.getId()));
			} catch (Resources.NotFoundException e) {
				sb.append(" id=0x").append(Integer.toHexString(v.getId()));
			}
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(" \"").append(((TextView) v).getText()).append('"');
		}
		if (v.getVisibility() != View.VISIBLE) {
			sb.append(" (hidden)");
		}
		sb.append('\n');
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				dump(((ViewGroup) v).getChildAt(i), depth + 1, sb);
			}
		}
	}
}
