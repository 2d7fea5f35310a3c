/*
 * Reports a finished upload through system notifications, using a tag and media that are fixed at
 * construction. showUploadProgress posts a progress notification under the tag, and onSuccess or
 * onFailure later replaces it, because all three use the same tag and id. On success it also shows
 * a toast, calls the model's sequenceCreateNotification and tries to delete a temporary video
 * file. On failure it lets AppUtils handle the error and puts the tag and media into the tap
 * intent.
 */
package com.daltaro.api.callback;

import android.app.Notification;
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
import com.daltaro.model.MediaUpload;
import com.daltaro.model.Model;

import java.io.File;
import java.io.Serializable;

public class UploadNotifier implements ApiCallback<String> {

	private final Context context = VictoriousApp.getAppContext();
	private final NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

	private final String tagName;
	private final Serializable media;

	public UploadNotifier(String tagName, Serializable media) {
		this.tagName = tagName;
		this.media = media;
	}

	public void onSuccess(String id) {
		NotificationManager manager = notificationManager;
		Intent intent = new Intent(context, SplashPage.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("uploadResult", true);
		// The request code is always 9001 here, so every pending intent from this class matches
		// the same one, and FLAG_UPDATE_CURRENT gives it the extras of the most recent call.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 9001, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.notif_icon_success)
				.setColor(UiHelper.accentColor)
				.setContentTitle((CharSequence) context.getResources().getString(R.string.publish_uploading_complete_title))
				.setContentText(context.getResources().getString(R.string.publish_uploading_complete_body))
				.setCategory("status")
				.setAutoCancel(true)
				.setOngoing(false)
				.setContentIntent(pendingIntent)
				.build();

		manager.notify(tagName, 9001, notification);

		Toast.makeText(context, R.string.upload_success, Toast.LENGTH_SHORT).show();

		// deleteTempMedia runs last, after the notification and toast have been shown.
		Model.getInstance().sequenceCreateNotification();

		deleteTempMedia();
	}

	public void onFailure(ApiException apiException) {
		AppUtils.handleError(apiException);

		Intent intent = new Intent(context, SplashPage.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("uploadResult", false);
		intent.putExtra("uploadTagName", tagName);
		// The tag and media let SplashPage see which upload failed when the notification is
		// tapped.
		intent.putExtra("uploadMedia", media);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 9001, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		Notification notification = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.notif_icon_retry)
				.setColor(UiHelper.accentColor)
				.setContentTitle((CharSequence) context.getResources().getString(R.string.publish_uploading_failed_title))
				.setContentText(context.getResources().getString(R.string.publish_uploading_failed_body))
				.setCategory("status")
				.setAutoCancel(true)
				.setOngoing(false)
				.setContentIntent(pendingIntent)
				.build();

		notificationManager.notify(tagName, 9001, notification);

		Toast.makeText(context, R.string.publish_error, Toast.LENGTH_SHORT).show();
	}

	public static void showUploadProgress(Context context,
	                                      String tagName,
	                                      String title,
	                                      NotificationManager notificationManager) {
		NotificationManager manager = notificationManager;
		String newTitle = context.getResources().getString(R.string.publish_uploading_title);
		if (title != null && !title.isEmpty()) {
			newTitle = context.getResources().getString(R.string.publish_uploading_title_caption, title);
		}
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.notif_icon_uploading)
				.setColor(UiHelper.accentColor)
				.setContentTitle((CharSequence) newTitle)
				.setContentText(context.getResources().getString(R.string.publish_uploading_body))
				.setCategory(NotificationCompat.CATEGORY_PROGRESS)
				.setAutoCancel(false)
				.setOngoing(false);

		// A max and progress of 0 with indeterminate set to true show a moving bar without a
		// percentage.
		notificationBuilder.setProgress(0,0,true); // Displays the progress bar for Notification
		manager.notify(tagName, 9001, notificationBuilder.build());
	}

	/**
	 * Deletes the uploaded file only when the media is a MediaUpload with a parent node id and a
	 * path ending in .mp4, and returns whether the file is gone. A missing path counts as success,
	 * while a non-MediaUpload, a missing parent id or another extension returns false without
	 * touching the file. For example, "/tmp/clip.mp4" with a parent id is deleted and gives true,
	 * while "/tmp/photo.jpg" gives false and is kept.
	 */
	boolean deleteTempMedia() {
		if (!(media instanceof MediaUpload)) {
			return false;
		}

		MediaUpload mediaUpload = (MediaUpload) media;

		if (mediaUpload.getMediaData() == null) {
			return true;
		}

		File mediaFile = new File(mediaUpload.getMediaData());

		if (mediaUpload.getParentNodeId() == null
				|| !mediaFile.getAbsolutePath().endsWith(".mp4")) {
			return false;
		}

		mediaFile.delete();

		// File.delete can fail without throwing, so the result is checked through exists instead.
		if (mediaFile.exists()) {
			return false;
		}

		return true;
	}

}
