package com.daltaro.cinema.holders;

import com.daltaro.cinema.CinemaListener;
import com.daltaro.thirdparty.exoplayer.ExoPlayerWrapper;
import com.daltaro.utils.SessionTimer;
import com.daltaro.video.BaseVideoPlayer;

import java.lang.ref.WeakReference;

/**
 * Links player events to the holder through CinemaListener. Method names do not match the listener
 * calls they make, so always check the mapping below.
 */
public class VideoPlaybackController
{
    CinemaListener listener;

    public VideoPlaybackController(CinemaListener listener)
    {
        this.listener = listener;
    }

    public void dispatchCommand(int command)
    {
        // Command 0 calls onBackPressed (pause), 1 calls onPause (play), 2 calls onPlay (release).
        // Any other value is ignored.
        switch (command)
        {
            case 0:
                listener.onBackPressed();
                break;
            case 1:
                listener.onPause();
                break;
            case 2:
                listener.onPlay();
                break;
            default:
                break;
        }
    }

    public void resumeIfActive()
    {
        // These methods act only once playback has reached ready and a player is held.
        if (listener.isFullscreen() && !listener.isLoading())
        {
            listener.onPause();
        }
    }

    public void pauseIfActive()
    {
        if (listener.isFullscreen() && !listener.isLoading())
        {
            listener.onBackPressed();
        }
    }

    public void stopIfActive()
    {
        if (listener.isFullscreen() && !listener.isLoading())
        {
            listener.hideControls();
        }
    }

    public ExoPlayerWrapper.ExoPlayerListener createStateListener()
    {
        return new PlayerStateListener(this);
    }

    public BaseVideoPlayer.PlayerCallbacks createSource(String content, String id)
    {
        return new SourcePlayerCallbacks(this, content, id);
    }

    static class PlayerStateListener implements ExoPlayerWrapper.ExoPlayerListener
    {
        /**
         * Weak reference, so a player that outlives its holder does not keep the controller alive.
         * Events after collection are dropped.
         */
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
            // When ready, the progress bar is hidden first, then the card is marked as started. A
            // pending session time greater than 0 is consumed once and used to seek.
            case 4: // ready to play
                listener.onStop();
                listener.onResume();

                long time = SessionTimer.getInstance().consumePendingTime();
                if (time > 0)
                {
                    listener.onPageRequested(time);
                }
                break;
            // When playback ends, showControls seeks back to 0.
            case 5: // playback ended
                listener.showControls();
                break;
            default:
                break;
        }
    }

    void onVideoSizeChanged(int width, int height)
    {
        listener.onScrolled(width, height);
    }

    // Callbacks wrapper
    static class SourcePlayerCallbacks implements BaseVideoPlayer.PlayerCallbacks
    {
        private WeakReference<VideoPlaybackController> controllerRef;
        private String sourceName;
        private String sourceUrl;

        /**
         * The id is stored as sourceName; preparePlayer passes the url and id back to
         * isSameContent.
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
                return controller.startPlayback(sourceUrl, sourceName);
            }

            // Returns false when the controller has already been collected, so the source is not
            // prepared.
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
                controller.releasePlayer();
            }
        }
    }

    boolean startPlayback(String content, String id)
    {
        return listener.isSameContent(content, id);
    }

    void releasePlayer()
    {
        listener.onPlay();
    }

}
