/*
 * Forwards each received broadcast intent, extras included, to ServiceGCMSendNotifications in this
 * app's package, using startWakefulService so a wake lock is held while the service starts.
 */
package com.app.wjbaat;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class BroadcastReceiverGCMSendNotifications extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName comp = new ComponentName(context.getPackageName(), ServiceGCMSendNotifications.class.getName());
		// Start the service, keeping the device awake while it is launching. 
		startWakefulService(context, (intent.setComponent(comp)));
		setResultCode(Activity.RESULT_OK);
	}

}
