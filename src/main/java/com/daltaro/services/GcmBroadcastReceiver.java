package com.daltaro.services;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.daltaro.UserPreferences;

/**
 * Receives GCM pushes and the dismiss broadcast for the notification that GcmIntentService posts.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// "notification_cancelled" is the action buildCancelIntent sets for dismissal, so clearing
		// the stored subjects makes the next push start a new list.
		if (action.compareTo("notification_cancelled") == 0) {
			// Remove the notifications that we kept track of.
			UserPreferences.getInstance().setNotifications(null);
		} else {
			// The same intent is redirected to GcmIntentService, which must call
			// completeWakefulIntent to release the wake lock.
			ComponentName comp = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
			// Start the service, keeping the device awake while it is launching.
			startWakefulService(context, (intent.setComponent(comp)));
		}
	}
}
