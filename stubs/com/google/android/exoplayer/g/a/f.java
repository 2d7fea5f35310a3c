// Stand-in for ExoPlayer r1.5's text.eia608.Eia608TrackRenderer (not served; the code names it com.google.android.exoplayer.g.a.f): plain stand-in, renders nothing.
package com.google.android.exoplayer.g.a;

import android.os.Looper;

import com.google.android.exoplayer.e.j;
import com.google.android.exoplayer.x;

public class f extends x {

    public f(j source, Object textRenderer, Looper textRendererLooper) {
        super(source);
    }
}
