/*
 * Plays stage video for a main or VIP stage and reports back through
 * MainStagePresenter.PlaybackCallbacks. loadMedia remembers the URL and hands a player listener
 * and player callbacks, each holding this controller weakly, to the StagePlayer view. The
 * callbacks prepare that URL and release the player when preparation fails. The listener loops or
 * reports a stop at the end of playback, and on the first ready state seeks to a pending session
 * position and reports the start once. resumePosition is read from SessionTimer at construction.
 */
package com.daltaro.presenters;

import com.daltaro.mvp.view.StagePlayer;
import com.daltaro.model.festival.StageMedia;
import com.daltaro.thirdparty.exoplayer.ExoPlayerWrapper;
import com.daltaro.utils.SessionTimer;
import com.daltaro.video.BaseVideoPlayer;

import java.lang.ref.WeakReference;
import com.google.android.exoplayer.ExoPlayer;

public class StageVideoController
{

    // INNER CLASSES ----

    static class VideoPlayerCallbacks implements BaseVideoPlayer.PlayerCallbacks
    {

        private WeakReference< StageVideoController > presenterRef;

        public VideoPlayerCallbacks( StageVideoController presenter )
        {
            this.presenterRef = new WeakReference<>( presenter );
        }

        @Override
        public boolean preparePlayer()
        {
            StageVideoController presenter = getPresenter( presenterRef );
            if ( presenter == null ) { return false; }

            // Uses the URL stored by loadMedia, so loadMedia must run before the player asks to
            // prepare.
            boolean canPlay = presenter.videoStageView.prepareSource( presenter.mediaUrl );
            if ( !canPlay )
            {
                presenter.videoStageView.release();
            }
            return canPlay;
        }

        @Override
        public void releasePlayer()
        {
            StageVideoController presenter = getPresenter( presenterRef );
            if ( presenter != null )
            {
                presenter.videoStageView.release();
            }
        }

        @Override
        public void handleVideoError()
        {
            StageVideoController presenter = getPresenter( presenterRef );
            if ( presenter != null )
            {
                presenter.videoStageView.release();
            }
        }
    }


    static class StagePlayerListener implements ExoPlayerWrapper.ExoPlayerListener
    {
        private WeakReference< StageVideoController > presenterRef;

        public StagePlayerListener( StageVideoController presenter )
        {
            this.presenterRef = new WeakReference<>( presenter );
        }

        @Override
        public void onStateChanged( boolean playWhenReady, int playbackState )
        {
            StageVideoController presenter = getPresenter( presenterRef );
            // Events that arrive after the player view is gone are ignored.
            if ( presenter == null || presenter.videoStageView.getPlayerView() == null ) { return; }

            switch ( playbackState )
            {
                case ExoPlayer.STATE_ENDED:
                    if ( presenter.isLooping )
                    {
                        // Looping calls resumeAt, which seeks to 0 whenever isLooping is set.
                        presenter.resumeAt( 0 );
                    }
                    else
                    {
                        presenter.stageCallbacks.onPlaybackStopped();
                    }
                    break;
                case ExoPlayer.STATE_READY:
                    // A non-zero pending position is applied on the first ready state and then
                    // zeroed, so later ready states, such as after a seek, do not jump back to it.
                    if ( presenter.resumePosition != 0 )
                    {
                        presenter.resumeAt( presenter.resumePosition );
                        presenter.resumePosition = 0;
                    }
                    // isPrepared makes onPlaybackStarted fire only once per controller, even
                    // though the ready state repeats.
                    if ( !presenter.isPrepared )
                    {
                        presenter.stageCallbacks.onPlaybackStarted();
                    }

                    presenter.isPrepared = true;
                    break;
            }
        }

        @Override
        public void onError( Exception e )
        {
            StageVideoController presenter = getPresenter( presenterRef );
            if ( presenter == null ) { return; }

            // On a player error the view stops and releases; the presenter is not told that
            // playback stopped.
            presenter.videoStageView.stopAndRelease();
        }

        @Override
        public void onVideoSizeChanged( int videoWidth, int videoHeight, int unAppliedRotationDegrees, float pixelWidthHeightRatio )
        {
            StageVideoController presenter = getPresenter( presenterRef );
            if ( presenter == null ) { return; }

            presenter.videoStageView.setDimensions( videoWidth, videoHeight );
        }
    }

    // VARS ----

    private StagePlayer videoStageView;
    private String mediaUrl;
    /**
     * Both flags start false; isLooping is then fixed by the constructor and isPrepared becomes
     * true at the first ready state.
     */
    private boolean isLooping, isPrepared = false;

    private MainStagePresenter.PlaybackCallbacks stageCallbacks;
    private long resumePosition;

    ExoPlayerWrapper.ExoPlayerListener playerListener = new StagePlayerListener( this );
    VideoPlayerCallbacks playerCallbacks = new VideoPlayerCallbacks( this );

    // METHODS ----

    public StageVideoController( StagePlayer stageVideo, boolean loops, MainStagePresenter.PlaybackCallbacks callbacks )
    {
        stageCallbacks = callbacks;
        isLooping = loops;
        videoStageView = stageVideo;
        // The pending time is read once at construction; zero means start from the beginning.
        resumePosition = SessionTimer.getInstance().consumePendingTime();
    }

    public void loadMedia( StageMedia media )
    {
        mediaUrl = media.getUrl();
        videoStageView.loadMedia( media, playerListener, playerCallbacks );
    }

    public void resumeAt( long positionMillis )
    {
        // Without a player view there is nothing to seek, so a stop is reported instead.
        if ( videoStageView.getPlayerView() == null )
        {
            stageCallbacks.onPlaybackStopped();
            return;
        }

        // Looping video always restarts at 0, whatever position was requested; otherwise a failed
        // seek stops playback and reports the stop.
        if ( isLooping )
        {
            videoStageView.getPlayerView().seekTo( 0 );
        }
        else
        {
            if ( !videoStageView.getPlayerView().seekTo( positionMillis ) )
            {
                videoStageView.stopPlayback();
                stageCallbacks.onPlaybackStopped();
            }
        }
    }

    public void release()
    {
        // Releases through the callbacks, which reach the view's release when this controller is
        // still reachable.
        if ( playerCallbacks != null )
        {
            playerCallbacks.releasePlayer();
        }
    }

    private static StageVideoController getPresenter( WeakReference< StageVideoController > presenterRef )
    {
        StageVideoController presenter = presenterRef.get();
        return presenter == null ? null : presenter;
    }
}
