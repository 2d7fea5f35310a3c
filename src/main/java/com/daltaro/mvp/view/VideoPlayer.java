package com.daltaro.mvp.view;

import com.daltaro.thirdparty.exoplayer.ExoPlayerWrapper;
import com.daltaro.video.BaseVideoPlayer;

/**
 * Generic Video player interface
 */
public interface VideoPlayer
{

    /**
     * Prepares the given url; reports whether this player can play it.
     */
    boolean prepareSource(String url);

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

    void hideVideo();

    void releasePlayer();

    void showVideo();
}
