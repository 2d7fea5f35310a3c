package com.daltaro.net;

import android.net.Uri;

import com.daltaro.AppConfig;
import com.daltaro.model.GifImage;
import com.sileria.util.Utils;

import java.util.List;

/**
 * Fetches one page of trending GIFs; the page size is fixed by AppConfig.followPerPage.
 */
class TrendingGifsRequest extends GetRequest<List<GifImage>>
{
    private static final String URI = "/api/image/trending_gifs/";

    public TrendingGifsRequest(int screen)
    {
        super(GifImage.class, true);

        // Builds a path like /api/image/trending_gifs/2/20 for screen 2 with a page size of 20.
        Uri.Builder ub = Uri.parse(URI).buildUpon();
        ub.appendPath(Utils.toString(screen));
        ub.appendPath(Utils.toString(AppConfig.followPerPage));
        setRequestUri(ub.toString());
    }

}
