package com.daltaro.fullscreen.youtube;

import com.daltaro.net.VideoProgressTrackingHelper;

/**
 * Calls the YouTube presenter makes on its screen; the names are kept as the activity implements
 * them.
 */
public interface FullScreenYoutubeView
{
    void pausePlayer();
    void startProgressTracking(VideoProgressTrackingHelper progressHelper);
    void restartPlayer();
    void pausePlayerOnStop();
    void releasePlayer();
}
