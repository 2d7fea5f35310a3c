// Stand-in for OpenTok's com.opentok.android.SubscriberKit (opentok-android-sdk not usable here): a subscription to a stream whose view shows nothing (its first frame is reported once subscribed); plain stand-in.
package com.opentok.android;

import android.content.Context;
import android.view.View;

public class SubscriberKit {

    public interface VideoListener {
        void onVideoDataReceived(SubscriberKit subscriber);

        void onVideoDisabled(SubscriberKit subscriber, String reason);

        void onVideoDisableWarning(SubscriberKit subscriber);

        void onVideoEnabled(SubscriberKit subscriber, String reason);

        void onVideoDisableWarningLifted(SubscriberKit subscriber);
    }

    private final Stream stream;
    private final View view;
    private VideoListener videoListener;

    protected SubscriberKit(Context context, Stream stream) {
        this.stream = stream;
        // A blank view; OpenTok's shows the stream's video.
        this.view = new View(context);
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    VideoListener getVideoListener() {
        return videoListener;
    }

    /**
     * Empty, like the audio and style setters below; OpenTok starts or stops receiving that media.
     */
    public void setSubscribeToVideo(boolean subscribe) {
    }

    public void setSubscribeToAudio(boolean subscribe) {
    }

    public void setStyle(String key, String value) {
    }

    public View getView() {
        return view;
    }

    public Stream getStream() {
        return stream;
    }

    public void destroy() {
    }
}
