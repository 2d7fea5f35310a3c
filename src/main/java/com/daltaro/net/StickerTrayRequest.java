package com.daltaro.net;

import android.net.Uri;

import com.daltaro.model.festival.Stickers;

public class StickerTrayRequest extends GetRequest<Stickers> {

	public StickerTrayRequest(final String fullUri) {
		super(Stickers.class, true);
		final Uri uri = Uri.parse(fullUri);
		// The endpoint and path come from fullUri, so the template URL chooses the host; any port
		// or query is dropped.
		setRequestUri(uri.getPath());
		setEndPoint(uri.getScheme() + "://" + Uri.parse(fullUri).getHost());
	}

}
