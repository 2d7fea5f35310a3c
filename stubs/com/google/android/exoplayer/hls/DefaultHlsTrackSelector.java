// Stand-in for ExoPlayer r1.5's hls.DefaultHlsTrackSelector (not served): plain stand-in.
package com.google.android.exoplayer.hls;

import android.content.Context;

public class DefaultHlsTrackSelector {

    private DefaultHlsTrackSelector() {
    }

    public static DefaultHlsTrackSelector newDefaultInstance(Context context) {
        // This stub ignores the context, unlike ExoPlayer, which keeps it for choosing variants.
        return new DefaultHlsTrackSelector();
    }

    public static DefaultHlsTrackSelector newSubtitleInstance() {
        return new DefaultHlsTrackSelector();
    }
}
