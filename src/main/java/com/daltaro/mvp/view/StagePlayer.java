package com.daltaro.mvp.view;

import com.daltaro.model.festival.StageMedia;
import com.daltaro.video.BaseVideoPlayer;
import com.daltaro.video.TextureVideoView;
import com.daltaro.thirdparty.exoplayer.ExoPlayerWrapper;

/**
 * Video player interface for Main Stage.
 */
public interface StagePlayer
{

    /**
     * Prepares the given url; reports whether this player can play it.
     */
    boolean prepareSource(String url);

    /**
     * Sets the size at which the video is rendered.
     */
    void setDimensions(int width, int height);

    void stopPlayback();

    void release();

    void stopAndRelease();

    /**
     * Loads the stage media and routes player events to both the ExoPlayer listener and the
     * playback callbacks.
     */
    void loadMedia(StageMedia stageMedia, ExoPlayerWrapper.ExoPlayerListener exoPlayerListener,
                   BaseVideoPlayer.PlayerCallbacks playbackCallback);

    /**
     * Returns the view that renders the video.
     */
    TextureVideoView getPlayerView();

}
