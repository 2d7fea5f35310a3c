/*
 * Fetches one page of subscribed hashtags.
 */
package com.daltaro.net;

import com.daltaro.AppConfig;
import com.daltaro.model.Hashtag;

import java.util.List;

class SubscribedHashtagsRequest extends GetRequest<List<Hashtag>> {

	private static final String URI = "/api/hashtag/subscribed_to_list/";

	public SubscribedHashtagsRequest(final int page) {
		super(Hashtag.class, true);
		// Page 2 with followPerPage 20 gives /api/hashtag/subscribed_to_list/2/20.
		setRequestUri(URI + page + "/" + AppConfig.followPerPage);
	}

}
