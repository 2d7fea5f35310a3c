// Stand-in for ExoPlayer r1.5's MediaCodecVideoTrackRenderer (not served; the code names it com.google.android.exoplayer.r): plain stand-in, renders nothing.
package com.google.android.exoplayer;

import android.content.Context;
import android.os.Handler;

import com.google.android.exoplayer.e.j;

public class r extends z {

    public r(Context context, j source, o mediaCodecSelector, int videoScalingMode, long allowedJoiningTimeMs,
             Handler eventHandler, Object eventListener, int maxDroppedFrameCountToNotify) {
    }
}
