// Stand-in for ExoPlayer r1.5's upstream.DefaultBandwidthMeter (not served): plain stand-in.
package com.google.android.exoplayer.upstream;

public class DefaultBandwidthMeter {

    public DefaultBandwidthMeter() {
    }
}
