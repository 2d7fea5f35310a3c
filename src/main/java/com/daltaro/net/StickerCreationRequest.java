/*
 * Posts a sticker creation for a piece of content. It fills a template URI with the current seek
 * position and the encoded room and content ids, then splits the result into endpoint, path and
 * query, which prepareUrlString joins back together. The only body parameter is is_vip, set to
 * false, sent with a JSON content type.
 */
package com.daltaro.net;

import android.net.Uri;
import android.support.v4.util.ArrayMap;

import com.daltaro.AppUtils;
import com.daltaro.model.festival.ViewedContents;

import java.util.Map;

public class StickerCreationRequest extends PostRequest<ViewedContents> {

	/**
	 * Encoded query including its leading '?', or empty when the filled URI has no query. Set only
	 * when contentId is non-empty.
	 */
	private String query;

	public StickerCreationRequest(final long currentSeek, String roomId, final String contentId,
		final String fullUri) {
		super(ViewedContents.class, true);

		if (AppUtils.isEmpty(roomId)) {
			roomId = "";
		}

		// Without a content id, no path, endpoint or query is set.
		if (!AppUtils.isEmpty(contentId)) {
			// Both ids are URL-encoded before being placed into the template.
			final String encodedContentId = AppUtils.urlEncode(contentId);
			final String encodedRoomId = AppUtils.urlEncode(roomId);

			final UriParser uriParser = new UriParser(fullUri);
			final Uri uri = Uri.parse(uriParser.timeCurrent(currentSeek).roomId(encodedRoomId)
				.contentId(encodedContentId).parse());
			query = uri.getEncodedQuery() != null ? "?" + uri.getEncodedQuery() : "";
			setRequestUri(uri.getPath());
			setEndPoint(uri.getScheme() + "://" + uri.getHost());
		}

	}

	@Override
	protected String prepareUrlString() {
		return mEndpoint + getRequestUri() + query;
	}

	@Override
	protected Map<String, String> getParams() {
		final Map<String, String> params = new ArrayMap<>();
		params.put("is_vip", "false");
		return params;
	}

	@Override
	String getBodyContentType() {
		return "application/json; charset=utf-8";
	}
}
