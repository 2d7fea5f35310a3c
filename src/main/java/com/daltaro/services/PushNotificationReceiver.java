/*
 * Single broadcast receiver that parses each received intent's extras into a PushNotification and
 * forwards it to the Model.
 */
package com.daltaro.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.daltaro.model.Model;
import com.daltaro.model.PushNotification;

public class PushNotificationReceiver extends BroadcastReceiver {
	/**
	 * The holder class is initialised, and the instance created, on the first getInstance call.
	 */
	private static class InstanceHolder {
		private static final PushNotificationReceiver INSTANCE = new PushNotificationReceiver();
	}

	private PushNotificationReceiver() {
	}

	public static PushNotificationReceiver getInstance() {
		return InstanceHolder.INSTANCE;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Model.getInstance()
				.notifyPushNotificationReceived(PushNotification.fromBundle(intent.getExtras()));
	}
}
