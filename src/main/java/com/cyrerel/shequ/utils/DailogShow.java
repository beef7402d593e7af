package com.cyrerel.shequ.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The one wait dialog shared by every screen: showing it again replaces the previous one.
 */
public class DailogShow {
	private static ProgressDialog dialog;

	public static void showWaitDialog(Context context) {
		dismissWaitDialog();
		dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public static void dismissWaitDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
