// Stand-in for ExoPlayer r1.5's hls.DefaultHlsTrackSelector (not served; the code names it com.google.android.exoplayer.e.b_2): a(Context) is newDefaultInstance, a() newSubtitleInstance; plain stand-in.
package com.google.android.exoplayer.e;

import android.content.Context;

public class b_2 {

    private b_2() {
    }

    public static b_2 a(Context context) {
        return new b_2();
    }

    public static b_2 a() {
        return new b_2();
    }
}
