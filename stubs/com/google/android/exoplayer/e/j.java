// Stand-in for ExoPlayer r1.5's hls.HlsSampleSource (not served; the code names it com.google.android.exoplayer.e.j): plain stand-in.
package com.google.android.exoplayer.e;

import android.os.Handler;

import com.google.android.exoplayer.f_2;

public class j {

    public j(c_2 chunkSource, f_2 loadControl, int bufferSizeContribution, Handler eventHandler,
             Object eventListener, int eventSourceId) {
    }
}
