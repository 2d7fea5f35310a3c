// Stand-in for ExoPlayer r1.5's MediaCodecVideoTrackRenderer (not served): plain stand-in, decodes and renders nothing; it keeps the surface it is given and reports the picture size its media's header gives.
package com.google.android.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.view.Surface;

public class MediaCodecVideoTrackRenderer extends SampleSourceTrackRenderer {

    /** MediaCodecVideoTrackRenderer.EventListener (only the event the stand-in sends). */
    public interface EventListener {
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    /** Message whose object is the Surface to draw on (null for none). */
    public static final int MSG_SET_SURFACE = 1;

    private final Handler eventHandler;
    private final Object eventListener;
    private Surface surface;

    public MediaCodecVideoTrackRenderer(Context context, SampleSource source, MediaCodecSelector mediaCodecSelector, int videoScalingMode, long allowedJoiningTimeMs,
             Handler eventHandler, Object eventListener, int maxDroppedFrameCountToNotify) {
        super(source);
        this.eventHandler = eventHandler;
        this.eventListener = eventListener;
    }

    @Override
    protected void doPrepare() throws ExoPlaybackException {
        super.doPrepare();
        final MediaFormat format = findFormat("video/");
        if (format != null && format.width > 0 && format.height > 0 && eventHandler != null
                && eventListener instanceof EventListener) {
            // Sent once, from the header, with the rotation left unapplied. ExoPlayer sends it
            // when decoded frames show the size, and from API 21 on it swaps a rotated track's
            // width and height and reports 0.
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    ((EventListener) eventListener).onVideoSizeChanged(format.width, format.height,
                            Math.max(format.rotationDegrees, 0), format.pixelWidthHeightRatio);
                }
            });
        }
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        if (messageType == MSG_SET_SURFACE) {
            surface = (Surface) message;
        }
    }
}
