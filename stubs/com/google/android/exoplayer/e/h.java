// Stand-in for ExoPlayer r1.5's hls.HlsPlaylist (not served; the code names it com.google.android.exoplayer.e.h): plain stand-in.
package com.google.android.exoplayer.e;

public class h {
}
