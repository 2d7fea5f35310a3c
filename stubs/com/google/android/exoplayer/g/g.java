// Stand-in for ExoPlayer r1.5's text.TextTrackRenderer (not served; the code names it com.google.android.exoplayer.g.g): plain stand-in, renders nothing.
package com.google.android.exoplayer.g;

import android.os.Looper;

import com.google.android.exoplayer.e.j;
import com.google.android.exoplayer.x;

public class g extends x {

    public g(j source, Object textRenderer, Looper textRendererLooper) {
        super(source);
    }
}
