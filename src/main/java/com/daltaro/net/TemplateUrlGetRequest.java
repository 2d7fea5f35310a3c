/*
 * Base for GET requests aimed at a full URL, split into scheme plus host and the encoded path.
 */
package com.daltaro.net;

import android.net.Uri;

public abstract class TemplateUrlGetRequest<T> extends GetRequest<T> {

	public TemplateUrlGetRequest(final Class aClazz,
		final boolean aRequiresAuth, final String url) {
		super(aClazz, aRequiresAuth);
		// getEncodedPath keeps percent-escapes as given, so /a%20b stays /a%20b.
		setRequestUri(Uri.parse(url).getEncodedPath());
		setEndPoint(Uri.parse(url).getScheme() + "://" + Uri.parse(url).getHost());
	}

}
