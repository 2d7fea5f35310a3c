// Stand-in for ExoPlayer r1.5's com.google.android.exoplayer.ExoPlayer (not served): the player interface the controls and the app's wrapper use; plain stand-in, nothing is decoded or rendered (see ExoPlayerImpl).
package com.google.android.exoplayer;

public interface ExoPlayer {

    int STATE_IDLE = 1;
    int STATE_PREPARING = 2;
    int STATE_BUFFERING = 3;
    int STATE_READY = 4;
    int STATE_ENDED = 5;

    /** Duration or position that is not known. */
    long UNKNOWN_TIME = -1;

    final class Factory {

        private Factory() {
        }

        public static ExoPlayer newInstance(int rendererCount) {
            // ExoPlayerImpl ignores the count, while ExoPlayer's own player sizes its per-renderer
            // state by it.
            return new ExoPlayerImpl(rendererCount);
        }
    }

    /** Events of the player, delivered on the looper of the thread that created it. */
    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);

        void onPlayWhenReadyCommitted();

        void onPlayerError(ExoPlaybackException error);
    }

    /** A renderer (or other part) that takes messages through the player. */
    interface ExoPlayerComponent {
        void handleMessage(int messageType, Object message) throws ExoPlaybackException;
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    int getPlaybackState();

    void prepare(TrackRenderer... renderers);

    void setPlayWhenReady(boolean playWhenReady);

    boolean getPlayWhenReady();

    long getDuration();

    long getCurrentPosition();

    void seekTo(long positionMs);

    void stop();

    void release();

    void sendMessage(ExoPlayerComponent target, int messageType, Object message);

    void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message);
}
