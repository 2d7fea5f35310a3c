/*
 * Turns player events and UI requests into calls on a CinemaListener, which is the video holder.
 * The state listener and source callbacks it creates hold the controller only through a
 * WeakReference. After the controller is collected their events are dropped, and preparePlayer
 * returns false. A ready state hides progress, marks playback started and applies any pending seek
 * from SessionTimer, while the ended state rewinds. The focus and tap helpers act only when
 * playback has started and a player is present.
 */
package com.daltaro.cinema.holders;

import com.daltaro.cinema.CinemaListener;
import com.daltaro.thirdparty.exoplayer.ExoPlayerWrapper;
import com.daltaro.utils.SessionTimer;
import com.daltaro.video.BaseVideoPlayer;

import java.lang.ref.WeakReference;
import com.google.android.exoplayer.ExoPlayer;

/**
 * Links player events to the holder through CinemaListener.
 */
public class VideoPlaybackController
{
    /**
     * Held strongly, while the player-side listener and callbacks hold this controller only
     * weakly.
     */
    CinemaListener listener;

    public VideoPlaybackController(CinemaListener listener)
    {
        this.listener = listener;
    }

    public void dispatchCommand(int command)
    {
        // Command 0 pauses, 1 plays, 2 releases the player.
        // Any other value is ignored.
        switch (command)
        {
            case 0:
                listener.pause();
                break;
            case 1:
                listener.play();
                break;
            case 2:
                listener.releasePlayer();
                break;
            default:
                break;
        }
    }

    public void resumeIfActive()
    {
        // Both checks are needed because releasePlayer, for example through command 2, clears the
        // player but leaves the started flag set.
        if (listener.isPlaybackStarted() && !listener.hasNoPlayer())
        {
            listener.play();
        }
    }

    public void pauseIfActive()
    {
        if (listener.isPlaybackStarted() && !listener.hasNoPlayer())
        {
            listener.pause();
        }
    }

    public void togglePlayPauseIfActive()
    {
        if (listener.isPlaybackStarted() && !listener.hasNoPlayer())
        {
            listener.togglePlayPause();
        }
    }

    public ExoPlayerWrapper.ExoPlayerListener createStateListener()
    {
        // A new listener is made on each call; startVideo asks for one each time it acquires a
        // player.
        return new PlayerStateListener(this);
    }

    public BaseVideoPlayer.PlayerCallbacks createPlayerCallbacks(String content, String id)
    {
        return new SourcePlayerCallbacks(this, content, id);
    }

    static class PlayerStateListener implements ExoPlayerWrapper.ExoPlayerListener
    {
        private WeakReference<VideoPlaybackController> controllerRef;

        PlayerStateListener(VideoPlaybackController controller)
        {
            controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void onStateChanged(boolean playWhenReady, int playbackState)
        {
            VideoPlaybackController playbackController = controllerRef.get();
            if (playbackController != null)
            {
                playbackController.handleStateChange(playbackState);
            }
        }

        @Override
        public void onError(Exception e)
        {
            // Errors are only printed; the progress bar and playback state stay as they were.
            e.printStackTrace();
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio)
        {
            VideoPlaybackController playbackController = controllerRef.get();
            if (playbackController != null)
            {
                playbackController.onVideoSizeChanged(width, height);
            }
        }
    }

    void handleStateChange(int playbackState)
    {
        switch (playbackState)
        {
            case ExoPlayer.STATE_READY:
                // ExoPlayer can report ready again, for example after buffering, and hiding
                // progress and setting the flag a second time change nothing.
                listener.hideProgress();
                listener.markPlaybackStarted();

                long time = SessionTimer.getInstance().consumePendingTime();
                // Only a positive pending time causes a seek; 0 or less leaves the position
                // unchanged.
                if (time > 0)
                {
                    listener.seekTo(time);
                }
                break;
            // When playback ends, seekToStart seeks back to 0.
            case ExoPlayer.STATE_ENDED:
                listener.seekToStart();
                break;
            default:
                break;
        }
    }

    void onVideoSizeChanged(int width, int height)
    {
        // Without a player the holder ignores this scale.
        listener.applyVideoScale(width, height);
    }

    // Callbacks wrapper
    static class SourcePlayerCallbacks implements BaseVideoPlayer.PlayerCallbacks
    {
        private WeakReference<VideoPlaybackController> controllerRef;
        private String sourceName;
        private String sourceUrl;

        /**
         * The id is stored as sourceName; preparePlayer passes the url and id back to
         * prepareSource.
         */
        SourcePlayerCallbacks(VideoPlaybackController controller, String url, String id)
        {
            this.controllerRef = new WeakReference<>(controller);
            this.sourceUrl = url;
            this.sourceName = id;
        }

        @Override
        public boolean preparePlayer()
        {
            VideoPlaybackController controller = controllerRef.get();
            if (controller != null)
            {
                // Returns false when the controller has been collected; otherwise it returns the
                // holder's prepareSource result.
                return controller.prepareSource(sourceUrl, sourceName);
            }

            return false;
        }

        @Override
        public void handleVideoError()
        {
        }

        @Override
        public void releasePlayer()
        {
            VideoPlaybackController controller = controllerRef.get();
            if (controller != null)
            {
                // The release is skipped when the controller has been collected.
                controller.releasePlayer();
            }
        }
    }

    boolean prepareSource(String content, String id)
    {
        // The nested callbacks reach the holder only through these forwarders.
        return listener.prepareSource(content, id);
    }

    void releasePlayer()
    {
        listener.releasePlayer();
    }

}
