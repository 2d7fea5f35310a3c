// Stand-in for ExoPlayer r1.5's upstream.DefaultBandwidthMeter (not served; the code names it com.google.android.exoplayer.h.j): plain stand-in.
package com.google.android.exoplayer.h;

public class j {

    public j() {
    }
}
