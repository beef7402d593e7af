/*
 * A started service that posts a status-bar notification for each start command carrying a JSON
 * "data" extra. onStartCommand builds a notification that opens MainActivity and starts a
 * MessageThread. The thread snapshots the data, the notification and a fresh ID, extracts the
 * "text" field and posts it. onDestroy only reaches the thread from the most recent start.
 */
package com.cyrerel.shequ.activity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.cyrerel.shequ.R;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationService extends Service {
	private MessageThread messageThread = null;
	private Intent messageIntent = null;
	private PendingIntent messagePendingIntent = null;
	private int messageNotificationID = 1000;
	private Notification messageNotification = null;
	private NotificationManager messageNotificatioManager = null;
	private String data;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent is handled here, because the service can be restarted without one. data is
		// then null and the thread posts nothing.
		data = intent != null ? intent.getStringExtra("data") : null;
		messageNotification = new Notification();
		messageNotification.icon = R.drawable.logonotice;
		messageNotification.tickerText = "新消息";
		messageNotification.defaults = Notification.DEFAULT_SOUND;
		messageNotificatioManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		messageIntent = new Intent(this, MainActivity.class);
		// With request code 0 and no flags, repeated calls for an equal intent return the same
		// PendingIntent.
		messagePendingIntent = PendingIntent.getActivity(this, 0,
				messageIntent, 0);
		messageThread = new MessageThread();
		messageThread.isRunning = true;
		messageThread.start();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		messageThread.isRunning = false;
		super.onDestroy();
	}

	/**
	 * Returns "" when the input is not valid JSON or has no "text" field.
	 */
	public String parseXiaoXi(String jsonData) {
		String response="";
		try {
			JSONObject jsonObject=new JSONObject(jsonData);
			response=jsonObject.getString("text");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return response;
	}

	class MessageThread extends Thread {
		public boolean isRunning = true;
		/**
		 * These initialisers run on the calling thread when the thread is constructed. A later
		 * onStartCommand that replaces data or messageNotification therefore does not change what
		 * this thread posts.
		 */
		private final String capturedData = data;
		private final Notification notification = messageNotification;
		private final int notificationID = messageNotificationID++;

		@Override
		public void run() {
			String serverMessage = capturedData;
			// Null or empty data produces no notification.
			if (serverMessage != null && !"".equals(serverMessage)) {
				String xiaoxi=parseXiaoXi(serverMessage);
				// Sets the notification's title, text and tap target in one call.
				notification.setLatestEventInfo(
						getApplicationContext(), "新消息",
						xiaoxi, messagePendingIntent);
				messageNotificatioManager.notify(notificationID,
						notification);
				// Each thread takes its ID from a service counter starting at 1000, so later starts of the same instance
				// post new notifications instead of replacing earlier ones.
			}
		}
	}
}
