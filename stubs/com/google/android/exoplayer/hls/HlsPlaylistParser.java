// Stand-in for ExoPlayer r1.5's hls.HlsPlaylistParser (not served): reads nothing, every URL gives a playlist without subtitles; plain stand-in.
package com.google.android.exoplayer.hls;

public class HlsPlaylistParser {

    public HlsPlaylistParser() {
    }

    /** The playlist at the URL. */
    public HlsPlaylist parse(String url) {
        // Reads nothing; ExoPlayer parses the playlist from the stream it is given.
        return new HlsPlaylist();
    }
}
