/*
 * Adds one floating view, inflated from the floating layout, to the window manager when the
 * service is created, and removes it when the service is destroyed. onBind returns null, so the
 * service can only be started, not bound.
 */
package com.cyrerel.shequ.activity;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.cyrerel.shequ.R;

/**
 * Shows the floating call-service button (layout floating, a HorizontalAniView) over the app
 * while the service runs.
 */
public class FloatService extends Service {
	private WindowManager windowManager;
	private View floatView;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		floatView = LayoutInflater.from(this).inflate(R.layout.floating, null);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		// Android 8.0 and later accept only TYPE_APPLICATION_OVERLAY for app overlays; older
		// releases use TYPE_PHONE.
		params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
				? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
		// Because it takes no focus, the button leaves key input to the app windows beneath it.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		params.format = PixelFormat.TRANSLUCENT;
		params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		try {
			windowManager.addView(floatView, params);
		} catch (WindowManager.BadTokenException e) {
			// Overlay permission refused: the app runs without the floating button
			floatView = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// floatView is null when addView failed, so in that case nothing is removed.
		if (floatView != null) {
			windowManager.removeView(floatView);
		}
	}
}
