/*
 * Reports the end of a post upload and is configured through chained setters before the API layer
 * calls it back. On success, callbackType chooses what happens: type 0 posts a system notification
 * and updates the viewed content, while types 1 to 3 call the composer listener. On failure, types
 * 1 to 3 tell the listener first, and every type then gets an error notification, a toast and,
 * when content is set, a retry object. All notifications go through buildNotification with the
 * upload tag and a fixed id, so a later notification for a tag replaces the earlier one, including
 * the uploading notification.
 */
package com.daltaro.api.callback;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.creator.unicornisland.R;
import com.daltaro.AppUtils;
import com.daltaro.UiHelper;
import com.daltaro.activities.SplashPage;
import com.daltaro.api.ApiException;
import com.daltaro.application.VictoriousApp;
import com.daltaro.composer.ComposerPresenter;
import com.daltaro.fragments.ForumContentRetry;
import com.daltaro.model.festival.ViewedContent;

import java.io.Serializable;

public class UploadCallback implements ApiCallback<String> {

	/**
	 * Both fields are taken from the application context when the instance is created, so the
	 * callback holds on to no activity.
	 */
	private final Context context = VictoriousApp.getAppContext();
	private final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	private String tagName;
	private Serializable media;
	private ViewedContent viewedContent;
	private ForumContentRetry retry;
	private ComposerPresenter.QaAnswerCallback listener;
	/**
	 * Stays -1 until setCallbackType is called, and onSuccess throws in that state while onFailure
	 * only skips the listener step. Types 1 to 3 call the listener, so setListener must be called
	 * for them.
	 */
	private int callbackType = -1;

	public UploadCallback() {
	}

	/**
	 * Each setter returns this so the whole callback can be configured in one chained expression
	 * before it is handed to the request.
	 */
	public UploadCallback setTagName(String tagName) {
		this.tagName = tagName;
		return this;
	}

	public UploadCallback setMedia(Serializable media) {
		this.media = media;
		return this;
	}

	public UploadCallback setViewedContent(ViewedContent viewedContent) {
		this.viewedContent = viewedContent;
		return this;
	}

	public UploadCallback setRetry(ForumContentRetry retry) {
		this.retry = retry;
		return this;
	}

	public UploadCallback setListener(ComposerPresenter.QaAnswerCallback listener) {
		this.listener = listener;
		return this;
	}

	public UploadCallback setCallbackType(int callbackType) {
		this.callbackType = callbackType;
		return this;
	}

	public void onSuccess(String postId) {
		if (callbackType == -1) {
			throw new RuntimeException("Callback type is unknown");
		}

		// Values other than 0 to 3 match no case, so the upload succeeds without any notification
		// or listener call.
		switch (callbackType) {
			case 0:
				showSuccess(postId);
				break;
			case 1:
			case 2:
				listener.onQuestionPosted(postId);
				break;
			case 3:
				listener.onAnswerPosted(postId);
				break;
		}
	}

	@Override
	public void onFailure(ApiException apiException) {
		AppUtils.handleError(apiException);

		// Types 0 and -1 have no listener step, but the notification and toast below still run for
		// them.
		switch (callbackType) {
			case 1:
			case 2:
			case 3:
				listener.onPublishFailed();
				break;
		}

		// The extras carry the tag and the serialized media to SplashPage when the failure
		// notification is tapped.
		Intent intent = new Intent(context, SplashPage.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("uploadResult", false);
		intent.putExtra("uploadTagName", tagName);
		intent.putExtra("uploadMedia", media);

		// The request code is derived from the tag, so with FLAG_UPDATE_CURRENT a new result only
		// overwrites the extras of the pending intent for the same tag.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, tagName != null ? tagName.hashCode() : 9001, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		buildNotification(
				context,
				notificationManager,
				tagName,
				pendingIntent,
				context.getResources().getString(R.string.publish_uploading_failed_title),
				context.getResources().getString(R.string.publish_uploading_failed_body),
				R.drawable.notif_icon_retry);

		Toast.makeText(context, R.string.publish_error, Toast.LENGTH_SHORT).show();

		// The retry object is set before notifyFailed, so the content already holds it when it is
		// marked failed.
		if (viewedContent != null) {
			viewedContent.getContent().setForumContentRetry(retry);
			viewedContent.getContent().notifyFailed();
		}
	}

	private void showSuccess(String postId) {
		Intent intent = new Intent(context, SplashPage.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("uploadResult", true);
		// Uses the same request code rule as onFailure, so a success for a tag updates the same
		// pending intent that a failure for that tag would use.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, tagName != null ? tagName.hashCode() : 9001, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		buildNotification(
				context,
				notificationManager,
				tagName,
				pendingIntent,
				context.getResources().getString(R.string.publish_uploading_complete_title),
				context.getResources().getString(R.string.publish_uploading_complete_body),
				R.drawable.notif_icon_success);

		if (viewedContent != null) {
			viewedContent.getContent().setId(postId);

			// The constant is compared first so a null type does not throw, and content with no
			// type still gets the toast.
			if (!"text".equals(viewedContent.getContent().getType())) {
				Toast.makeText(context, R.string.upload_success, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Posts the notification shown while an upload runs. It has no tap action, and the success or
	 * failure notification for the same tag later replaces it.
	 */
	public static void showUploadingNotification(
			Activity activity,
			String tagName,
			String title,
			NotificationManager notificationManager) {
		String newTitle = activity.getResources().getString(R.string.publish_uploading_title);
		// A null or empty title falls back to the plain uploading title; otherwise the title is
		// formatted into the caption string.
		if (title != null && !title.isEmpty()) {
			newTitle = activity.getResources().getString(R.string.publish_uploading_title_caption, title);
		}

		buildNotification(
				activity,
				notificationManager,
				tagName,
				null,
				newTitle,
				activity.getResources().getString(R.string.publish_uploading_body),
				R.drawable.notif_icon_uploading);
	}

	private static void buildNotification(Context context,
	                               NotificationManager notificationManager,
	                               String tagName,
	                               PendingIntent pendingIntent,
	                               CharSequence title,
	                               CharSequence message,
	                               int icon) {

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(icon)
				.setColor(UiHelper.accentColor)
				.setContentTitle(title)
				.setContentText(message)
				.setAutoCancel(true)
				.setOngoing(false);

		// The uploading notification passes null here, so tapping it opens nothing.
		if (pendingIntent != null) {
			notificationBuilder.setContentIntent(pendingIntent);
		}

		notificationBuilder.setCategory("status");

		// Android identifies a notification by its tag plus id. With the id fixed, the tag alone
		// decides which earlier notification is replaced, and all uploads with a null tag share
		// one slot.
		notificationManager.notify(tagName, 9001, notificationBuilder.build());

	}

}
