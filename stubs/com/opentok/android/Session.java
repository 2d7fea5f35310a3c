// Stand-in for OpenTok's com.opentok.android.Session (opentok-android-sdk needs a native runtime and a video service, neither served): connects to nothing; the creator's stream (1280x720, started at connect) arrives once connected and a subscriber gets its first frame; plain stand-in.
package com.opentok.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Date;

public class Session {

    public interface SessionListener {
        void onConnected(Session session);

        void onDisconnected(Session session);

        void onStreamReceived(Session session, Stream stream);

        void onStreamDropped(Session session, Stream stream);

        void onError(Session session, OpentokError error);
    }

    public interface ReconnectionListener {
        void onReconnecting(Session session);

        void onReconnected(Session session);
    }

    public interface StreamPropertiesListener {
        void onStreamHasAudioChanged(Session session, Stream stream, boolean audioEnabled);

        void onStreamHasVideoChanged(Session session, Stream stream, boolean videoEnabled);

        void onStreamVideoDimensionsChanged(Session session, Stream stream, int width, int height);

        void onStreamVideoTypeChanged(Session session, Stream stream, Stream.StreamVideoType videoType);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SessionListener sessionListener;
    private boolean connected;

    public Session(Context context, String apiKey, String sessionId) {
    }

    public void setSessionListener(SessionListener listener) {
        sessionListener = listener;
    }

    /**
     * Dropped, so reconnection events never come; OpenTok calls this listener when the network
     * drops.
     */
    public void setReconnectionListener(ReconnectionListener listener) {
    }

    /**
     * Dropped; OpenTok reports stream audio, video and size changes to it.
     */
    public void setStreamPropertiesListener(StreamPropertiesListener listener) {
    }

    /** Reports the session connected on the main thread, then the one stream the creator publishes. */
    public void connect(String token) {
        // Never checks the token or calls onError, which OpenTok does on failure.
        connected = true;
        final Stream stream = new Stream(new Date(), 1280, 720);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connected && sessionListener != null) {
                    sessionListener.onConnected(Session.this);
                }
                if (connected && sessionListener != null) {
                    sessionListener.onStreamReceived(Session.this, stream);
                }
            }
        });
    }

    public void disconnect() {
        // Only stops pending callbacks; onDisconnected is never called, unlike OpenTok.
        connected = false;
    }

    /** The subscriber's first video frame is reported on the main thread. */
    public void subscribe(final SubscriberKit subscriber) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (connected && subscriber.getVideoListener() != null) {
                    subscriber.getVideoListener().onVideoDataReceived(subscriber);
                }
            }
        });
    }

    public void unsubscribe(SubscriberKit subscriber) {
    }
}
