// Stand-in for ExoPlayer r1.5's hls.HlsPlaylistParser (not served; the code names it com.google.android.exoplayer.e.i): reads nothing, every URL gives a playlist without subtitles; plain stand-in.
package com.google.android.exoplayer.e;

public class i {

    public i() {
    }

    /** The playlist at the URL. */
    public h a(String url) {
        return new h();
    }
}
