/*
 * Turns each incoming cloud-messaging push into one system notification that stacks the subjects
 * of all pushes received since the last dismissal. onHandleIntent parses the extras into a
 * PushNotification. collectSubjects merges its subject into the set kept in UserPreferences, and
 * buildContent chooses single or summary text from the size of that set. buildIntent picks where a
 * tap leads, and showNotification posts the result under a fixed id, so each push replaces the
 * previous notification. Dismissing the notification fires a broadcast that clears the stored set,
 * so the next push starts a new stack.
 */
package com.daltaro.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;

import com.creator.unicornisland.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltaro.UserPreferences;
import com.daltaro.activities.SplashPage;
import com.daltaro.model.PushNotification;
import com.daltaro.utils.NotificationHelper;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.util.Collection;
import java.util.Set;

public class GcmIntentService extends IntentService {
	/**
	 * appContext and resources are assigned at the start of every onHandleIntent, and the helper
	 * methods below read these fields, so the helpers only work after that assignment.
	 */
	private Context appContext;
	private Resources resources;

	public GcmIntentService() {
		super(GcmIntentService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		appContext = getApplicationContext();
		resources = getResources();

		Bundle extras = intent.getExtras();
		// Skip pushes that carry an lp_version extra.
		if (extras == null || !extras.containsKey("lp_version")) {
			// Null extras also reach this point, and are then passed unchanged to
			// PushNotification.fromBundle.
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
			String messageType = gcm.getMessageType(intent);

			if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				handleNotification(extras);

				// Release the wake lock provided by the retained {@link BroadcastReceiver}.
				GcmBroadcastReceiver.completeWakefulIntent(intent);
			}
		}
	}

	private void handleNotification(final Bundle extras) {
		PushNotification pushNotification = PushNotification.fromBundle(extras);
		if (pushNotification != null) {
			// The subject set is built first because buildContent and buildIntent both branch on
			// its size.
			Set<String> subject = collectSubjects(pushNotification);
			NotificationContent notificationContent = buildContent(resources, subject, pushNotification);
			Intent resultIntent = buildIntent(pushNotification, subject);
			showNotification(resultIntent, appContext, notificationContent);

			// The merged set is stored after the notification is shown, so the next push appends
			// to it.
			UserPreferences.getInstance().setNotifications(subject);
		}
	}

	/**
	 * Gives a push without a subject the app name followed by the "message sent" text. It then
	 * returns the stored subjects plus this one; because the result is a Set, an identical subject
	 * does not raise the count.
	 */
	private Set<String> collectSubjects(final PushNotification pushNotification) {
		String contentTitle = resources.getString(R.string.app_name);

		// Fall back to a default subject when none was sent.
		if (pushNotification.getSubject() == null) {
			String msgMessageSentText = resources.getString(R.string.msg_message_sent);
			pushNotification.setSubject(contentTitle + " " + msgMessageSentText);
		}

		// Retrieve a set of every notification we have received
		Set<String> result = UserPreferences.getInstance()
				.getNotifications();

		String subject = pushNotification.getSubject();
		result.add(subject);

		return result;
	}

	/**
	 * With zero or one subject, the push's own subject and body are used and a preview image may
	 * be loaded. With more, the title is the count text formatted with the size (3 subjects gives
	 * "3") and the body lists every subject, one per line.
	 */
	NotificationContent buildContent(
			Resources resources,
			Collection<String> subject,
			PushNotification pushNotification) {
		StringBuilder contentTotal = joinLines(subject);
		String message,
				title;
		Bitmap bitmap = null;

		if (subject.size() <= 1) {
			title = pushNotification.getSubject();
			message = pushNotification.getBody();
			bitmap = loadPreviewBitmap(pushNotification);
		} else {
			// Here is where we change the notification if we get more than one
			title = resources.getString(R.string.notification_message_count,
					String.valueOf(subject.size()));
			message = contentTotal.toString();
		}

		return new NotificationContent(title, message, bitmap);
	}

	/**
	 * A bitmap is fetched only when the deep link exists, its type is not "profile" and a preview
	 * URL is present.
	 */
	Bitmap loadPreviewBitmap(PushNotification pushNotification) {
		boolean isNonProfileLink = pushNotification.getDeepLink() != null
				&& !"profile".equals(pushNotification.getDeepLink().getDeepLinkType());

		// Profile links and pushes without a deep link get no bitmap.
		if (isNonProfileLink && pushNotification.getMediaPreviewUrl() != null) {
			return loadBitmap(pushNotification.getMediaPreviewUrl());
		}
		return null;
	}

	/**
	 * loadImageSync blocks until the image is decoded, which runs here on the IntentService worker
	 * thread.
	 */
	Bitmap loadBitmap(String url) {
		return ImageLoader.getInstance().loadImageSync(url);
	}

	/**
	 * Each entry is followed by a newline, including the last: ["a", "b"] gives "a\nb\n".
	 */
	private StringBuilder joinLines(Iterable<String> sequence) {
		StringBuilder builder = new StringBuilder();
		for (String subject : sequence) {
			builder.append(subject).append('\n');
		}
		return builder;
	}

	private void showNotification(
			Intent resultIntent,
			Context appContext,
			NotificationContent notificationContent) {
		// A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites
		// its extras and data, so a tap always carries the latest push.
		PendingIntent contentIntent = PendingIntent.getActivity(
				appContext,
				2,
				resultIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = NotificationHelper.buildNotification(
				appContext,
				contentIntent,
				notificationContent.getBitmap(),
				notificationContent.getSubject(),
				notificationContent.getBody());
		notification.deleteIntent = buildCancelIntent();
		// The constant id 1 makes each new notification replace the one already shown.
		nm.notify(1, notification);
	}

	private Intent buildIntent(PushNotification pushNotification, Collection<String> subject) {
		Intent resultIntent = new Intent(appContext, SplashPage.class);
		resultIntent.putExtra("notification_id", pushNotification.getNotificationId());
		// NEW_TASK is required because the activity is started from a service context, not from an
		// activity.
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		resultIntent.setData(buildDataUri(pushNotification, subject));
		return resultIntent;
	}

	/**
	 * The push's deep link is used only when exactly one subject is pending. Any other count opens
	 * the default URI, and a null set yields no data at all.
	 */
	Uri buildDataUri(final PushNotification pushNotification, final Collection<String> subject) {
		if (subject != null) {
			if (subject.size() == 1 && pushNotification.getDeepLink() != null) {
				return pushNotification.getDeepLink().getUri();
			}
			return defaultUri();
		}
		return null;
	}

	Uri defaultUri() {
		return Uri.parse(resources.getString(R.string.prod_scheme) + "://notification");
	}

	private PendingIntent buildCancelIntent() {
		Intent i = new Intent(appContext, GcmBroadcastReceiver.class);
		// This action string must match the one GcmBroadcastReceiver tests for when it clears the
		// stored subjects on dismissal.
		i.setAction("notification_cancelled");
		return PendingIntent.getBroadcast(appContext, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
	}
}
