// Stand-in for ExoPlayer r1.5's hls.HlsPlaylist (not served): plain stand-in.
package com.google.android.exoplayer.hls;

public class HlsPlaylist {
}
