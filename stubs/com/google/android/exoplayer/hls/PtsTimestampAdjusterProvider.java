// Stand-in for ExoPlayer r1.5's hls.PtsTimestampAdjusterProvider (not served): plain stand-in.
package com.google.android.exoplayer.hls;

public class PtsTimestampAdjusterProvider {

    public PtsTimestampAdjusterProvider() {
    }
}
