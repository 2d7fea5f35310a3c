// Stand-in for ExoPlayer r1.5's MediaCodecSelector (not served): plain stand-in.
package com.google.android.exoplayer;

public class MediaCodecSelector {

    public static final MediaCodecSelector DEFAULT = new MediaCodecSelector();

    private MediaCodecSelector() {
    }
}
