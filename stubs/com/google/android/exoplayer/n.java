// Stand-in for ExoPlayer r1.5's MediaCodecAudioTrackRenderer (not served; the code names it com.google.android.exoplayer.n): plain stand-in, plays nothing.
package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.a.a_2;
import com.google.android.exoplayer.e.j;

public class n extends z {

    public n(j source, o mediaCodecSelector, Object drmSessionManager, boolean playClearSamplesWithoutKeys,
             Handler eventHandler, Object eventListener, a_2 audioCapabilities, int streamType) {
    }
}
