// Stand-in for ExoPlayer r1.5's audio.AudioCapabilities (not served; the code names it com.google.android.exoplayer.a.a_2): a(Context) is getCapabilities; plain stand-in.
package com.google.android.exoplayer.a;

import android.content.Context;

public class a_2 {

    private a_2() {
    }

    public static a_2 a(Context context) {
        return new a_2();
    }
}
