package com.daltaro.mvp.view;

import com.daltaro.thirdparty.exoplayer.ExoPlayerWrapper;
import com.daltaro.video.BaseVideoPlayer;

/**
 * Generic Video player interface
 */
public interface VideoPlayer
{

    /**
     * Reports whether this player can play the given url.
     */
    boolean canPlay(String url);

    void setDimensions(int width, int height);

    /**
     * Loads media and routes events to the ExoPlayer listener and the playback callbacks.
     */
    void loadMedia(ExoPlayerWrapper.ExoPlayerListener exoPlayerListener,
                   BaseVideoPlayer.PlayerCallbacks playbackCallback);

    /**
     * Moves playback to the given time.
     */
    void seekTo(long time);

    void stop();

    void play();

    void pause();
}
