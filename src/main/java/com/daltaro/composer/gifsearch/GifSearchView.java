/*
 * Lets the gif presenter reach its host's activity, register and unregister the download receiver,
 * and read the tag that selects live chat.
 */
package com.daltaro.composer.gifsearch;

import android.app.Activity;

import com.daltaro.model.ComponentAwareHandler;
import com.daltaro.model.GifImage;
import com.daltaro.model.MediaUpload;

public interface GifSearchView extends ComponentAwareHandler
{
    Activity getActivity();

    void registerDownloadReceiver(MediaUpload mediaUpload, GifImage gifImage);

    void unregisterDownloadReceiver();

    String getTag();
}
