/*
 * Splash screen that shows the start layout, then after three seconds opens LoginActivity and
 * finishes itself.
 */
package com.cyrerel.shequ.activity;

import android.content.Intent;
import android.os.Bundle;

import com.cyrerel.shequ.R;
import com.cyrerel.shequ.baseactivity.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class StartActivity extends BaseActivity {
	private Intent intent;
	private Timer time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.startacitivity);
		time=new Timer();
	TimerTask task=	new TimerTask() {
			
			@Override
			public void run() {
				intent=new Intent(StartActivity.this,LoginActivity.class);
				startActivity(intent);
				finish();
				
			}
		};
		// The task runs once after 3000 ms on the Timer's own thread. onDestroy cancels the timer,
		// so leaving early drops the pending jump.
		time.schedule(task, 3000);
	}

	@Override
	protected void onDestroy() {
		time.cancel();
		super.onDestroy();
	}
}
