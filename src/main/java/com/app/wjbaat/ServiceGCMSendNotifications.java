/*
 * Handles each intent on IntentService's worker thread. A message extra becomes a notification
 * that opens ActivitySplash. Every intent, with or without a message, is then passed to
 * BroadcastReceiverGCMSendNotifications.completeWakefulIntent.
 */
package com.app.wjbaat;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Shows a push message as a notification that opens the app.
 */
public class ServiceGCMSendNotifications extends IntentService
{
	/**
	 * A fixed id, so each new message replaces the notification still showing instead of adding
	 * another.
	 */
	public static final int NOTIFICATION_ID = 1;

	public ServiceGCMSendNotifications()
	{
		super("ServiceGCMSendNotifications");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String message = intent.getStringExtra("message");
		if (message != null)
		{
			NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			PendingIntent contentIntent = PendingIntent.getActivity(this, 0, new Intent(this, ActivitySplash.class), PendingIntent.FLAG_IMMUTABLE);
			Notification.Builder builder = new Notification.Builder(this);
			// Channels exist only from API 26; calling createNotificationChannel again for the
			// existing orders channel does not make a second one.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				manager.createNotificationChannel(new NotificationChannel("orders", getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
				builder.setChannelId("orders");
			}
			builder.setSmallIcon(R.drawable.orders_icon).setContentTitle(getString(R.string.app_name)).setContentText(message).setAutoCancel(true).setContentIntent(contentIntent);
			manager.notify(NOTIFICATION_ID, builder.build());
		}
		BroadcastReceiverGCMSendNotifications.completeWakefulIntent(intent);
	}
}
