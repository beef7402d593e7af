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
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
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
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

/**
 * Runs the app as a user would: starts the replacement server, starts activities as the app starts them (and
 * goes back to the previous one when a screen finishes, handing on its result), lets the background requests and
 * the main looper run, and finds views in every window (screens, dialogs, popups) to type into and click.
 */
public class AppDriver {
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final List<Intent> startedBy = new ArrayList<>();
	private CountDownLatch held;
	private final Application app = RuntimeEnvironment.getApplication();
	private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
	/** The intents started outside the app (dial, browser...), in order. */
	public final List<Intent> outside = new ArrayList<>();
	/** When set, each new screen's view tree is printed and a PNG of it is saved there. */
	public File screens;

	{
		// There is no sound device here: whatever the app plays (a file or a URL) plays as a 1 s clip.
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
	}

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
		return login("13800001111");
	}

	/** Logs in the seeded user of this mobile number (password 123456). */
	public Activity login(String mobile) throws Exception {
		start(new Intent(app, com.cyrerel.shequ.activity.LoginActivity.class));
		return type("et_phone", mobile).type("et_password", "123456").click("login_btn").top();
	}

	public Activity top() {
		return stack.get(stack.size() - 1).get();
	}

	/**
	 * Lets background work and the main looper run, following the screens: at least ms of real and of clock time,
	 * then on while a thread runs the app's code (a request, a task), and one step more for what it handed to the
	 * main looper at its end (a slow machine waits longer, up to a minute).
	 */
	public AppDriver settle(long ms) throws Exception {
		long start = System.currentTimeMillis();
		boolean was = false, working = false;
		for (long clock = 0; clock < ms || System.currentTimeMillis() - start < ms
				|| (was || working) && System.currentTimeMillis() - start < ms + 60000; clock += 50) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			follow();
			Thread.sleep(20);
			was = working;
			working = working();
		}
		return this;
	}

	/** Whether a thread other than this one runs code of the app or of the xUtils stand-in (not of these tools). */
	private boolean working() {
		for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
			for (StackTraceElement f : t.getKey() == Thread.currentThread() ? new StackTraceElement[0] : t.getValue()) {
				String c = f.getClassName();
				if (c.startsWith(app.getPackageName() + ".") && !c.startsWith(getClass().getPackage().getName() + ".")
						|| c.startsWith("com.lidroid.xutils.")) {
					return true;
				}
			}
		}
		return false;
	}

	private void follow() throws Exception {
		// A screen finished under the top one is gone at once, as on a device, before what the top starts.
		destroyFinished(stack.size() - 2);
		services();
		Intent next;
		while ((next = shadowOf(app).getNextStartedActivity()) != null) {
			if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
				start(next);
			} else {
				System.out.println(">>> outside the app: " + next);
				outside.add(next);
			}
		}
		services();
		destroyFinished(stack.size() - 1);
	}

	/** Stopped services end; a service is created on its first start, a running one only gets the start command. */
	private void services() throws Exception {
		Intent next;
		while ((next = shadowOf(app).getNextStoppedService()) != null) {
			ServiceController<? extends Service> s = services.remove(next.getComponent().getClassName());
			if (s != null) {
				s.destroy();
			}
		}
		while ((next = shadowOf(app).getNextStartedService()) != null) {
			String name = next.getComponent().getClassName();
			if (!services.containsKey(name)) {
				@SuppressWarnings("unchecked")
				Class<? extends Service> cls = (Class<? extends Service>) Class.forName(name);
				services.put(name, Robolectric.buildService(cls, next).create());
			}
			services.get(name).withIntent(next).startCommand(0, 1);
		}
	}

	private void destroyFinished(int from) throws Exception {
		for (int i = from; i >= 0; i--) {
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
			View shown = null;
			for (View v : views(roots.get(i))) {
				if (v.getId() == id && v.isShown()) {
					// of the same id on the pages of a ViewPager, the one of the page in sight
					if (onCurrentPage(v)) {
						return v;
					}
					shown = shown == null ? v : shown;
				}
			}
			if (shown != null) {
				return shown;
			}
		}
		throw new IllegalArgumentException("no view " + idName + " on " + top().getClass().getSimpleName());
	}

	/** The text the view with this id name shows. */
	public String text(String idName) throws Exception {
		return ((TextView) view(idName)).getText().toString();
	}

	/** The texts of the shown views named idName inside the view named in (in a list: one a row, as laid out). */
	public List<String> texts(String in, String idName) throws Exception {
		int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
		List<String> l = new ArrayList<>();
		for (View v : views(view(in))) {
			if (v.getId() == id && v.isShown()) {
				l.add(((TextView) v).getText().toString());
			}
		}
		return l;
	}

	/** False when v is on a page of a ViewPager other than its current one (its scroll may not have run: nothing draws). */
	private static boolean onCurrentPage(View v) {
		for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
			if (c.getParent() instanceof ViewPager) {
				ViewPager p = (ViewPager) c.getParent();
				int w = p.getWidth() - p.getPaddingLeft() - p.getPaddingRight() + p.getPageMargin();
				if (c.getLeft() - p.getPaddingLeft() != p.getCurrentItem() * w) {
					return false;
				}
			}
		}
		return true;
	}

	/** The view and all views under it, parents first. */
	private static List<View> views(View v) {
		List<View> l = new ArrayList<>();
		l.add(v);
		for (int k = 0; v instanceof ViewGroup && k < ((ViewGroup) v).getChildCount(); k++) {
			l.addAll(views(((ViewGroup) v).getChildAt(k)));
		}
		return l;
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

	/** Clicks row pos of a list or grid, or page pos of a ViewPager (a carousel). */
	public AppDriver item(String idName, int pos) throws Exception {
		View v = view(idName);
		if (v instanceof ViewPager) {
			ViewPager pager = (ViewPager) v;
			pager.setCurrentItem(pos, false);
			// the pager's own record of which page a child shows
			Method info = ViewPager.class.getDeclaredMethod("infoForChild", View.class);
			Field position = info.getReturnType().getDeclaredField("position");
			info.setAccessible(true);
			position.setAccessible(true);
			for (int i = 0; i < pager.getChildCount(); i++) {
				Object page = info.invoke(pager, pager.getChildAt(i));
				if (page != null && position.getInt(page) == pos) {
					pager.getChildAt(i).performClick();
					return settle(300);
				}
			}
			throw new IllegalStateException(idName + " shows no page " + pos);
		}
		AdapterView<?> list = (AdapterView<?>) v;
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, list.getAdapter().getItemId(pos));
		return settle(300);
	}

	/** Drags a pull-to-refresh view well past its threshold: up from its bottom (more), or down from its top (refresh). */
	public AppDriver pull(String idName, boolean up) throws Exception {
		View v = view(idName);
		// first scrolled to that end, as a user does
		((ViewGroup) v).getChildAt(0).scrollTo(0, up ? Integer.MAX_VALUE / 2 : 0);
		float y = v.getHeight() / 2f, dy = (up ? -300 : 300) * v.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int k = 0; k < actions.length; k++) {
			MotionEvent e = MotionEvent.obtain(t, t + 10 * k, actions[k], v.getWidth() / 2f, y + dy * Math.min(k, 2) / 2, 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		return settle(1000);
	}

	/**
	 * What the push service (outside code) does with a message for the app: it sends the app's broadcast
	 * receivers the int extra "action" 10001 and the payload bytes.
	 */
	public AppDriver push(String payload) throws Exception {
		for (android.content.pm.ActivityInfo r : app.getPackageManager().getPackageInfo(app.getPackageName(),
				android.content.pm.PackageManager.GET_RECEIVERS).receivers) {
			Intent intent = new Intent().setClassName(app, r.name).putExtra("action", 10001)
					.putExtra("payload", payload.getBytes(java.nio.charset.StandardCharsets.UTF_8));
			((android.content.BroadcastReceiver) Class.forName(r.name).getDeclaredConstructor().newInstance()).onReceive(app, intent);
		}
		return settle(300);
	}

	/** Clicks the view idName inside row pos of a list or grid (a button of the row), as laid out on the screen. */
	public AppDriver row(String listId, int pos, String idName) throws Exception {
		AdapterView<?> list = (AdapterView<?>) view(listId);
		View row = list.getChildAt(pos - list.getFirstVisiblePosition());
		if (row == null) {
			throw new IllegalArgumentException(listId + " shows no row " + pos);
		}
		View v = row.findViewById(app.getResources().getIdentifier(idName, "id", app.getPackageName()));
		// a check box toggles on a click even without a click listener
		if (!v.performClick() && !(v instanceof android.widget.Checkable)) {
			throw new IllegalStateException(idName + " took no click");
		}
		return settle(300);
	}

	/** Clicks the shown view with this text in the topmost window that has one (a dialog button without an id). */
	public AppDriver tap(String text) throws Exception {
		List<View> roots = roots();
		for (int i = roots.size() - 1; i >= 0; i--) {
			for (View v : views(roots.get(i))) {
				if (v.isShown() && v instanceof TextView && ((TextView) v).getText().toString().trim().equals(text)) {
					v.performClick();
					return settle(300);
				}
			}
		}
		throw new IllegalArgumentException("no view shows " + text + " on " + top().getClass().getSimpleName());
	}

	/** Presses the Back key: the screen's onKeyDown sees it first, as on a device, then onBackPressed. */
	public AppDriver back() throws Exception {
		top().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		top().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		return settle(300);
	}

	/** Turns the device: the top screen is destroyed and made again from its saved state, as the system does. */
	public AppDriver rotate() throws Exception {
		stack.get(stack.size() - 1).recreate();
		return settle(1000);
	}

	/** From now until the top screen is left (see leave), the server holds its answers: its one worker waits. */
	public AppDriver hold() throws Exception {
		Field worker = server.Server.class.getDeclaredField("worker");
		worker.setAccessible(true);
		CountDownLatch latch = held = new CountDownLatch(1);
		((Executor) worker.get(null)).execute(() -> {
			try {
				latch.await();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		return this;
	}

	/**
	 * The top screen finishes and is gone while the server holds its answers; then the server answers, and what the
	 * requests hand back reaches the main looper after the screen is destroyed.
	 */
	public AppDriver leave() throws Exception {
		// the screen's requests reach the server first
		Thread.sleep(300);
		top().finish();
		follow();
		held.countDown();
		return settle(300);
	}

	/** Calls what a web page would call: method of the JavaScript bridge registered under alias in the screen. */
	public AppDriver js(String alias, String method, String... args) throws Exception {
		for (View root : roots()) {
			for (View v : views(root)) {
				Object bridge = v instanceof WebView ? shadowOf((WebView) v).getJavascriptInterface(alias) : null;
				for (Method m : bridge == null ? new Method[0] : bridge.getClass().getMethods()) {
					if (m.getName().equals(method) && m.getParameterCount() == args.length) {
						m.invoke(bridge, (Object[]) args);
						return settle(300);
					}
				}
			}
		}
		throw new IllegalArgumentException("no bridge method " + alias + "." + method + " on " + top().getClass().getSimpleName());
	}

	/**
	 * What a recording on an AudioRecordButton ends in (there is no microphone here): a short silent .mp3 is
	 * written and handed to the listener the screen registered on the button, as the button does on release.
	 */
	public AppDriver record(String idName) throws Exception {
		View button = view(idName);
		Field f = button.getClass().getDeclaredField("listener");
		f.setAccessible(true);
		File voice = new File(app.getFilesDir(), "voice/" + System.nanoTime() + ".mp3");
		voice.getParentFile().mkdirs();
		byte[] frames = new byte[417 * 4];
		for (int k = 0; k < frames.length; k += 417) {
			frames[k] = (byte) 0xFF;
			frames[k + 1] = (byte) 0xFB;
			frames[k + 2] = (byte) 0x90;
		}
		java.nio.file.Files.write(voice.toPath(), frames);
		((com.cyrerel.shequ.weixinyuyin.AudioRecordButton.AudioFinishRecorderListener) f.get(button)).onFinished(2f, voice.getAbsolutePath());
		return settle(300);
	}

	/** Runs steps such as "wait:4;type:et_phone=13800001111;click:login_btn;item:list=0;js:alias.method=a,b;pull:id=up;push:{"bizCode":1};record:id;back;row:list=2/button;tap:确定". */
	public void run(String steps) throws Exception {
		int toasts = shadowOf(app).getShownToasts().size();
		Field text = org.robolectric.shadows.ShadowToast.class.getDeclaredField("text");
		text.setAccessible(true);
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
			case "pull":
				pull(arg.substring(0, arg.indexOf('=')), arg.endsWith("=up"));
				break;
			case "push":
				push(arg);
				break;
			case "record":
				record(arg);
				break;
			case "row":
				String[] at = arg.substring(arg.indexOf('=') + 1).split("/");
				row(arg.substring(0, arg.indexOf('=')), Integer.parseInt(at[0]), at[1]);
				break;
			case "tap":
				tap(arg);
				break;
			default:
				throw new IllegalArgumentException("unknown step " + step);
			}
			settle(1000);
			// the toasts shown during the step, as a user sees them
			List<android.widget.Toast> shown = shadowOf(app).getShownToasts();
			for (android.widget.Toast t : shown.subList(toasts, shown.size())) {
				System.out.println(">>> toast " + text.get(shadowOf(t)));
			}
			toasts = shown.size();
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
		StringBuilder tree = new StringBuilder();
		for (View root : roots) {
			dump(root, 0, tree);
		}
		System.out.print(tree);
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
