// Stand-in for ExoPlayer r1.5's hls.PtsTimestampAdjusterProvider (not served; the code names it com.google.android.exoplayer.e.l): plain stand-in.
package com.google.android.exoplayer.e;

public class l {

    public l() {
    }
}
