/*
 * Calls the direct video presenter makes on its screen: resizing, state updates, progress
 * tracking, player preparation and release, finishing, and the two playback switches.
 */
package com.daltaro.fullscreen.video;

import com.daltaro.net.VideoProgressTrackingHelper;

public interface FullScreenVideoView
{
    void updateVideoSize(int width, int height);
    void startProgressTracking(VideoProgressTrackingHelper progressHelper);
    void onPlayerState(int playerState);
    boolean preparePlayer();
    void releasePlayer();
    void finishScreen();
    void pausePlayback();
    void resumePlayback();
}
