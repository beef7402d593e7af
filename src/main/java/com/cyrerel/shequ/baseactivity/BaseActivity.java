/*
 * Stops FloatService when an activity stops while the app's own process is no longer foreground,
 * and starts it again whenever an activity restarts. Foreground is decided by scanning running app
 * processes for one named exactly as the package with IMPORTANCE_FOREGROUND.
 */
package com.cyrerel.shequ.baseactivity;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.cyrerel.shequ.activity.FloatService;

import java.util.List;

public class BaseActivity extends FragmentActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	@Override
	protected void onStop() {
		super.onStop();
		// When switching between this app's own activities, the app is still foreground at this
		// point, so the service keeps running.
		if (!isAppOnForeground()) {
			Intent service = new Intent();
			service.setClass(getApplicationContext(), FloatService.class);
			stopService(service);
		}
	}

	
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// onRestart follows only a stop, never the first creation, so this class does not start
		// the service on first launch.
		Intent service = new Intent();
		service.setClass(getApplicationContext(), FloatService.class);
		startService(service);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	
	
	public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        // With no process list, the app is treated as background and onStop stops the service.
        if (appProcesses == null)
            return false;

        for (RunningAppProcessInfo appProcess : appProcesses) {
            // Only the process named exactly as the package counts; a secondary process with a
            // suffixed name never matches.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
	
}
