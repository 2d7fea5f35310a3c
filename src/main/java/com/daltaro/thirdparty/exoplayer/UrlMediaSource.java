/*
 * Adds nothing to Mp4MediaSource: it passes every constructor argument through unchanged, so it
 * loops and renders the same way.
 */
package com.daltaro.thirdparty.exoplayer;

import android.content.Context;
import android.net.Uri;

/**
 * Plays a video file straight from its URL (the composer's GIF previews), the way Mp4MediaSource
 * does.
 */
public class UrlMediaSource extends Mp4MediaSource {

    public UrlMediaSource(Context context, String userAgent, Uri uri, boolean loop) {
        super(context, userAgent, uri, loop);
    }
}
