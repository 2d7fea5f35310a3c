/*
 * Builds a GET for hashtag search by filling a template URI with the app id and the cleaned
 * hashtag.
 */
package com.daltaro.net;

import com.daltaro.UserPreferences;
import com.daltaro.model.festival.Hashtags;

public class SearchHashtagsRequest extends GetRequest<Hashtags> {

	protected SearchHashtagsRequest(final String fullUri, final String hashtag) {
		super(Hashtags.class, true);

		// Removes every '#', not only a leading one: "#a#b" becomes "ab".
		final String cleanHashtag = hashtag.replace("#", "");

		final UriParser uri = new UriParser(fullUri);
		final String fullHashtagsUri = uri.appId(getAppId()).hashtag(cleanHashtag).parse();
		setRequestUri(fullHashtagsUri);
	}

	/**
	 * Returns the built URI unchanged, with no endpoint prefixed.
	 */
	@Override
	protected String prepareUrlString() {
		return getRequestUri();
	}

	/**
	 * Derives the app id from the currently configured backend endpoint.
	 */
	private String getAppId() {
		return getAppId(UserPreferences.getInstance().getBackendEndpoint());
	}

}
