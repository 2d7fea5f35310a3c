/*
 * Listens to the background video player and loops playback: when a video ends it seeks back to
 * the start, unless the download receiver has flagged a deferred prepare, in which case it
 * re-prepares the page's player from the sequence assets. It also rescales the video whenever the
 * player reports a new size.
 */
package com.daltaro.registration;

import com.google.android.exoplayer.ExoPlayer;

// Handles meta-events for the video player.
class VideoStateListenerImpl extends LoginAndRegistrationPage.VideoStateListener {

    final LoginAndRegistrationPage loginPage;

    /**
     * Set by onPrepareDeferred and cleared when the prepare runs, so each flag triggers only one
     * prepare.
     */
    private boolean pendingPrepare = false;

    @Override
    public void onPrepareDeferred() {
        pendingPrepare = true;
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState) {
        // On state 5, either restart the video or run a deferred prepare.
        if (playbackState == ExoPlayer.STATE_ENDED) {
            if (!pendingPrepare) {
                loginPage.videoPlayer.seekTo(0L);
            } else {
                pendingPrepare = false;
                loginPage.playerListener.preparePlayer();
            }
        }
    }

    @Override
    public void onError(Exception e) {
        // Errors are ignored.
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unAppliedRotationDegrees,
            float ratio) {
        if (loginPage.videoPlayer != null) {
            loginPage.videoPlayer.applyScale(width, height);
        }
    }

    VideoStateListenerImpl(LoginAndRegistrationPage loginPage) {
        // A qualified superclass constructor call is needed because VideoStateListener is an inner
        // class that requires an enclosing page instance.
        loginPage.super();
        this.loginPage = loginPage;
    }
}
