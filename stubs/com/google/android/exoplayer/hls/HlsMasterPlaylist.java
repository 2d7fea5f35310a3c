// Stand-in for ExoPlayer r1.5's hls.HlsMasterPlaylist (not served): plain stand-in.
package com.google.android.exoplayer.hls;

import java.util.ArrayList;
import java.util.List;

public class HlsMasterPlaylist extends HlsPlaylist {

    public final List<Object> subtitles = new ArrayList<>();
}
