// Stand-in for ExoPlayer r1.5's hls.HlsMasterPlaylist (not served; the code names it com.google.android.exoplayer.e.e): field b is subtitles; plain stand-in.
package com.google.android.exoplayer.e;

import java.util.ArrayList;
import java.util.List;

public class e extends h {

    public final List<Object> b = new ArrayList<>();
}
