// Stand-in for ExoPlayer r1.5's hls.HlsChunkSource (not served; the code names it com.google.android.exoplayer.e.c_2): keeps where the playlist is and how to read it; plain stand-in, loads no chunks.
package com.google.android.exoplayer.e;

public class c_2 {

    final com.google.android.exoplayer.h.l dataSource;
    final String playlistUrl;

    public c_2(boolean isMaster, com.google.android.exoplayer.h.l dataSource, String playlistUrl, h playlist,
               b_2 trackSelector, com.google.android.exoplayer.h.j bandwidthMeter, l timestampAdjusterProvider,
               int adaptiveMode) {
        this.dataSource = dataSource;
        this.playlistUrl = playlistUrl;
    }
}
