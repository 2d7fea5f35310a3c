// Stand-in for ExoPlayer r1.5's MediaCodecAudioTrackRenderer (not served): plain stand-in, plays nothing; it keeps the volume it is given.
package com.google.android.exoplayer;

import android.os.Handler;

import com.google.android.exoplayer.audio.AudioCapabilities;

public class MediaCodecAudioTrackRenderer extends SampleSourceTrackRenderer {

    /** Message whose object is the volume, a Float from 0 (silent) to 1. */
    public static final int MSG_SET_VOLUME = 1;

    private float volume = 1f;

    public MediaCodecAudioTrackRenderer(SampleSource source, MediaCodecSelector mediaCodecSelector, Object drmSessionManager, boolean playClearSamplesWithoutKeys,
             Handler eventHandler, Object eventListener, AudioCapabilities audioCapabilities, int streamType) {
        // Every argument but the source is ignored, so no events ever reach the listener.
        super(source);
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        if (messageType == MSG_SET_VOLUME) {
            volume = (Float) message;
        }
    }
}
