/*
 * Callbacks for controlling video playback from a cinema row: preparing a source by URL and id,
 * playing, pausing, seeking, scaling the video and releasing the player.
 */
package com.daltaro.cinema;

public interface CinemaListener {

    void releasePlayer();

    void play();

    void hideProgress();

    /**
     * Scales the video to the given width and height.
     */
    void applyVideoScale(int width, int height);

    void seekTo(long timestamp);

    void pause();

    boolean prepareSource(String url, String id);

    void markPlaybackStarted();

    boolean hasNoPlayer();

    boolean isPlaybackStarted();

    void togglePlayPause();

    void seekToStart();
}
