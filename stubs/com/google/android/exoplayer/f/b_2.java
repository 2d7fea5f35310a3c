// Stand-in for ExoPlayer r1.5's metadata.MetadataTrackRenderer (not served; the code names it com.google.android.exoplayer.f.b_2): plain stand-in, renders nothing.
package com.google.android.exoplayer.f;

import android.os.Looper;

import com.google.android.exoplayer.e.j;
import com.google.android.exoplayer.f.a.d_2;
import com.google.android.exoplayer.x;

public class b_2<T> extends x {

    public b_2(j source, d_2 parser, Object metadataRenderer, Looper metadataRendererLooper) {
        super(source);
    }
}
