// Stand-in for ExoPlayer r1.5's com.google.android.exoplayer.ExoPlaybackException (not served): the error the player reports to its listeners.
package com.google.android.exoplayer;

public final class ExoPlaybackException extends Exception {

    public ExoPlaybackException(String message) {
        super(message);
    }

    public ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
