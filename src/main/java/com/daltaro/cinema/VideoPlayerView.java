/*
 * Contract for a view hosting a video player: loading remote assets or videos, querying playing
 * and readiness state, pausing, resuming, toggling, and stopping with release of the player.
 */
package com.daltaro.cinema;

import com.daltaro.model.festival.RemoteAsset;
import com.daltaro.model.festival.Video;
import com.daltaro.view.YouTubePlayer;

public interface VideoPlayerView {

    void loadAsset(RemoteAsset remoteAsset);

    void loadVideo(Video video);

    boolean isPlaying();

    boolean hasNoPlayer();

    YouTubePlayer getPlayer();

    void resumePlayer();

    boolean isPlayerPlaying();

    void togglePlayerPlaying();

    /**
     * After this, getPlayer results should not be reused.
     */
    void stopAndReleasePlayer();

    boolean isPlayerReady();

    void pausePlayer();
}
