// Stand-in for ExoPlayer r1.5's TrackRenderer (not served): plain stand-in, renders nothing; it tells the player the duration of its media and takes messages.
package com.google.android.exoplayer;

public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {

    /** The renderer does not know how long its media is. */
    public static final long UNKNOWN_TIME_US = -1;
    /** The renderer plays as long as the longest of the others. */
    public static final long MATCH_LONGEST_US = -2;

    /** Reads what the renderer needs before it can play; called on the player's loading thread. */
    protected void doPrepare() throws ExoPlaybackException {
    }

    /** After doPrepare: the duration of the renderer's media in microseconds. */
    protected long getDurationUs() {
        // ExoPlayer makes this abstract; here a renderer that keeps the default follows the
        // longest other renderer.
        return MATCH_LONGEST_US;
    }

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
    }
}
