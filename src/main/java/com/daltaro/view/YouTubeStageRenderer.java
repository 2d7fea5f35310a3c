/*
 * Drives a YouTubePlayer for a stage item and turns its events into the presenter's playback
 * callbacks. At construction it consumes the pending time left by the previous item and uses it,
 * converted from milliseconds to whole seconds, as the start position. While the video plays, time
 * updates write the position back in milliseconds so the next item can pick it up. The listener
 * holds the renderer only weakly, so events that arrive after the renderer is gone are dropped.
 */
package com.daltaro.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.creator.unicornisland.R;
import com.daltaro.model.festival.StageMedia;
import com.daltaro.presenters.MainStagePresenter;
import com.daltaro.utils.SessionTimer;

import java.lang.ref.WeakReference;

/**
 * Class to render a YouTube stage item.
 */
public class YouTubeStageRenderer implements StageRenderer {
    private static final String TAG = YouTubeStageRenderer.class.getName();
    /**
     * Created in a field initializer, so it already exists when the constructor hands it to the
     * player.
     */
    YouTubePlayerListener playerListener = new YouTubePlayerListener(this);
    YouTubePlayer youTubePlayer;
    MainStagePresenter.PlaybackCallbacks mediaListener;

    public YouTubeStageRenderer(ViewGroup container, Activity activity,
                                MainStagePresenter.PlaybackCallbacks mediaListener) {
        this.mediaListener = mediaListener;
        // If we have a start time from a previous item, pass it.
        int startTime = (int) (SessionTimer.getInstance().consumePendingTime() / 1000);
        youTubePlayer = new YouTubePlayer(container, activity, playerListener, startTime, 0);
    }

    @Override
    public void clear() {
        // Unlike the other renderers, this does not empty the container; releasing the player is
        // its only cleanup.
        youTubePlayer.release();
    }

    @Override
    public void hide() {
        // Stop playback because we aren't visible anymore
        youTubePlayer.stop();
    }

    @Override
    public void load(StageMedia stageMedia) {
        youTubePlayer.load(stageMedia.getUrl(), R.layout.stage_youtube_web_layout);
    }

    @Override
    public void setImage(Bitmap bitmap) {
        // Not used by this player
    }

    @Override
    public void suspend() {
        youTubePlayer.pause();
    }

    @Override
    public void resume() {
        youTubePlayer.resume();
    }

    @Override
    public void seekTo(long time) {
        // Converts milliseconds to whole seconds with truncation; for example, 90999 becomes 90.
        int seconds = (int) (time / 1000);
        youTubePlayer.seekTo(seconds);
    }

    @Override
    public void syncPosition() {
        // No value comes back here; the position is stored later, when onCurrentTimeChanged fires.
        youTubePlayer.requestCurrentTime();
    }

    /**
     * Receives playback callbacks from the YouTube player.
     */
    static class YouTubePlayerListener implements YouTubePlayer.PlayerEventListener {
        private final WeakReference<YouTubeStageRenderer> renderer;

        public YouTubePlayerListener(YouTubeStageRenderer renderer) {
            this.renderer = new WeakReference<>(renderer);
        }

        @Override
        public void onBuffering() {
            // Nothing to do yet
        }

        @Override
        public void onCurrentTimeChanged(int seconds) {
            // Widening to long before multiplying avoids int overflow; for example, 95 seconds is
            // stored as 95000.
            SessionTimer.getInstance().setPendingTime((long) seconds * 1000);
        }

        @Override
        public void onCued() {
            // Nothing to do yet
        }

        @Override
        public void onDurationChanged(int duration) {
            // Nothing to do yet
        }

        @Override
        public void onEnded() {
            YouTubeStageRenderer current = renderer.get();
            if (current != null) {
                // When the video ends, the presenter is told that playback stopped.
                current.mediaListener.onPlaybackStopped();
            }
        }

        @Override
        public void onPaused() {

        }

        @Override
        public void onPlaying() {
            YouTubeStageRenderer current = renderer.get();
            if (current != null) {
                // If the player was flagged as paused when playing began, it is paused again, and
                // onPlaybackStarted is still reported in either case.
                if (current.youTubePlayer.isPaused()) {
                    current.youTubePlayer.pause();  // Make sure we stay paused
                    current.youTubePlayer.setPaused(false);  // Reset paused flag to false
                }
                current.mediaListener.onPlaybackStarted();
            }
        }

        @Override
        public void onUnstarted() {
            // Nothing to do yet
        }

    }
}
