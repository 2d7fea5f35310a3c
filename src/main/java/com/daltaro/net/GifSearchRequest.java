/*
 * Builds an authenticated GET for one page of GIF search results. The path segments are the search
 * term, the page number and AppConfig.followPerPage, in that order.
 */
package com.daltaro.net;

import android.net.Uri;
import android.support.annotation.NonNull;

import com.daltaro.AppConfig;
import com.daltaro.model.GifImage;
import com.sileria.util.Utils;

import java.util.List;

class GifSearchRequest extends GetRequest<List<GifImage>> {

    private static final String URI = "/api/image/gif_search/";

    public GifSearchRequest(@NonNull String searchTerm, int page) {
        super(GifImage.class, true);

        final Uri.Builder uriBuilder = Uri.parse(URI).buildUpon();
        // appendPath encodes the term as a single segment, so spaces or slashes in it do not split
        // the path.
        uriBuilder.appendPath(searchTerm);
        uriBuilder.appendPath(Utils.toString(page));
        uriBuilder.appendPath(Utils.toString(AppConfig.followPerPage));

        setRequestUri(uriBuilder.toString());
    }

}
