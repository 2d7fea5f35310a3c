/*
 * Holds the title, body text and optional image that buildContent computes and showNotification
 * reads to build the posted notification.
 */
package com.daltaro.services;

import android.graphics.Bitmap;

public class NotificationContent {
	private String subject;
	private String body;
	private Bitmap bitmap;

	public NotificationContent(String subject, String body, Bitmap bitmap) {
		this.subject = subject;
		this.body = body;
		this.bitmap = bitmap;
	}

	public String getSubject() {
		return subject;
	}

	public String getBody() {
		return body;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}
}
