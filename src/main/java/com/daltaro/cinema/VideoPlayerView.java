package com.daltaro.cinema;

import com.daltaro.model.festival.RemoteAsset;
import com.daltaro.model.festival.Video;
import com.daltaro.view.YouTubePlayer;

/**
 * Player surface for a cinema row, backed by a YouTubePlayer.
 */
public interface VideoPlayerView {

    void loadAsset(RemoteAsset remoteAsset);

    void loadVideo(Video video);

    boolean isPlaying();

    boolean isReady();

    YouTubePlayer getPlayer();

    /**
     * After release, getPlayer results should not be reused.
     */
    void release();

    boolean isPaused();

    void pause();

    void play();

    boolean isMuted();

    void toggleMute();
}
