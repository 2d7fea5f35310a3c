// Stand-in for ExoPlayer r1.5's com.google.android.exoplayer.ExoPlayer (not served): the player interface the controls read; plain stand-in, nothing is rendered.
package com.google.android.exoplayer;

public interface ExoPlayer {

    int getPlaybackState();

    long getDuration();

    long getCurrentPosition();

    void seekTo(long positionMs);

    void stop();
}
