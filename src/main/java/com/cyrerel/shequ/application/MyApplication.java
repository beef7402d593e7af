/*
 * Application object that keeps a static reference to itself, sets up the global ImageLoader and
 * copies USER_APP_ meta-data into the settings file at startup. Activities registered through
 * addActivity are kept in a list so that exitApp can finish them all together. isBackground asks
 * ActivityManager for this app's process importance.
 */
package com.cyrerel.shequ.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.cyrerel.shequ.utils.SharePreferenceUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class MyApplication extends Application {
	/**
	 * Assigned in onCreate, so getInstance returns null until the application has been created.
	 */
	private static MyApplication instance;
	/**
	 * Each activity passed to addActivity stays here until exitApp clears the list.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * Sets up the shared ImageLoader and copies every USER_APP_* meta-data of the manifest's
	 * application into the settings file, where the screens read them with SharePreferenceUtils.read.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The library requires init before getInstance is used to load images, and this runs
		// before any activity starts.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		try {
			Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			Map<String, String> map = new HashMap<String, String>();
			for (String key : metaData.keySet()) {
				if (key.startsWith("USER_APP_")) {
					// String.valueOf turns int, boolean or other meta-data values into text, so
					// every value saved is a string; for example an integer 5 is stored as "5".
					map.put(key, String.valueOf(metaData.get(key)));
				}
			}
			// Runs even when no key matched, with an empty map.
			SharePreferenceUtils.save(map, this);
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, nothing is saved and startup goes on.
			e.printStackTrace();
		}
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * Finishes every added activity.
	 */
	public void exitApp() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		// Clearing stops a later call from finishing the same activities again and drops the
		// references to them.
		activityList.clear();
	}

	/**
	 * True unless this app's process runs at foreground importance.
	 */
	public static boolean isBackground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		// getRunningAppProcesses may return null; then, and also when no process matches the
		// package name, the method falls through and reports background.
		if (appProcesses != null) {
			for (RunningAppProcessInfo appProcess : appProcesses) {
				if (appProcess.processName.equals(context.getPackageName())) {
					// Only IMPORTANCE_FOREGROUND gives false; any other importance, such as
					// visible or service, gives true.
					return appProcess.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return true;
	}
}
