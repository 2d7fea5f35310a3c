package com.daltaro.fullscreen.youtube;

import com.daltaro.net.VideoProgressTrackingHelper;

/**
 * Calls the YouTube presenter makes on its screen.
 */
public interface FullScreenYoutubeView
{
    void resumeCuedPlayer();
    void startProgressTracking(VideoProgressTrackingHelper progressHelper);
    void restartPlayer();
    void resumePlayer();
    void pausePlayer();
}
