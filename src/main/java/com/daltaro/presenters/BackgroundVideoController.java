/*
 * Plays a looping background video for a VideoPlayer view. setVideoBackground builds a player
 * listener and player callbacks that each hold this controller through a weak reference, then
 * hands both to the view. The view then calls back to prepare the source, loop at the end, show
 * the video when ready, or hide it on error. Only the first asset in the list is played. release()
 * goes through the stored callbacks, so it does nothing until a background has been set.
 */
package com.daltaro.presenters;

import com.daltaro.AppUtils;
import com.daltaro.mvp.view.VideoPlayer;
import com.daltaro.model.Background;
import com.daltaro.model.festival.VideoAsset;
import com.daltaro.thirdparty.exoplayer.ExoPlayerWrapper;
import com.daltaro.video.BaseVideoPlayer;

import java.lang.ref.WeakReference;
import java.util.List;
import com.google.android.exoplayer.ExoPlayer;

public class BackgroundVideoController
{

    /**
     * Reacts to player state, error and size events. The weak reference means the player never
     * keeps the controller alive, and every callback does nothing once the controller has been
     * collected.
     */
    static class BackgroundPlayerListener implements ExoPlayerWrapper.ExoPlayerListener
    {

        private final WeakReference< BackgroundVideoController > presenterRef;

        public BackgroundPlayerListener( BackgroundVideoController presenter )
        {
            this.presenterRef = new WeakReference<>( presenter );
        }

        @Override
        public void onStateChanged( boolean playWhenReady, int playbackState )
        {
            BackgroundVideoController presenter = presenterRef.get();
            if ( presenter == null ) { return; }

            // The end restarts the background from zero so it loops.
            if ( ExoPlayer.STATE_ENDED == playbackState )
            {
                // Rewinding on STATE_ENDED is what makes the background loop; the player is not
                // told to repeat in any other way.
                presenter.backgroundView.seekTo( 0 );
            }

            // Ready with playWhenReady set shows the video.
            if ( playWhenReady && ExoPlayer.STATE_READY == playbackState )
            {
                presenter.backgroundView.showVideo();
            }
        }

        @Override
        public void onError( Exception e )
        {
            BackgroundVideoController presenter = presenterRef.get();
            if ( presenter == null ) { return; }

            presenter.backgroundView.hideVideo();
        }

        @Override
        public void onVideoSizeChanged( int videoWidth, int videoHeight, int unAppliedRotationDegrees, float pixelWidthHeightRatio )
        {
            BackgroundVideoController presenter = presenterRef.get();
            if ( presenter == null ) { return; }

            // Each reported size change updates the view's dimensions and also rewinds to zero, so
            // the background restarts from its start when the size is first known or changes.
            presenter.backgroundView.setDimensions( videoWidth, videoHeight );
            presenter.backgroundView.seekTo( 0 );
        }
    }

    /**
     * Lets the player prepare, release and recover. It keeps the asset list it was given at load
     * time, so a later setVideoBackground needs a new instance.
     */
    static class BackgroundVideoCallbacks implements BaseVideoPlayer.PlayerCallbacks
    {

        private final WeakReference< BackgroundVideoController > presenterRef;
        private List< VideoAsset > assets;

        public BackgroundVideoCallbacks( BackgroundVideoController presenter, List< VideoAsset > assets )
        {
            this.presenterRef = new WeakReference<>( presenter );
            this.assets = assets;
        }

        @Override
        public boolean preparePlayer()
        {
            BackgroundVideoController presenter = presenterRef.get();
            if ( presenter == null ) { return false; }

            // An empty asset list makes preparation report false instead of indexing into the
            // list.
            if ( AppUtils.isEmpty( assets ) ) { return false; }

            String url = assets.get( 0 ).getData();
            // The result of preparation is whatever the view's prepareSource returns for the first
            // asset's data URL.
            return presenter.backgroundView.prepareSource( url );
        }

        @Override
        public void releasePlayer()
        {
            BackgroundVideoController presenter = presenterRef.get();
            if ( presenter != null )
            {
                presenter.backgroundView.releasePlayer();
            }
        }

        @Override
        public void handleVideoError()
        {
            BackgroundVideoController presenter = presenterRef.get();
            if ( presenter != null )
            {
                presenter.backgroundView.hideVideo();
            }
        }
    }


    // VARS ---

    private VideoPlayer backgroundView;
    /**
     * Null until the first setVideoBackground call; release() checks for that before use.
     */
    private BaseVideoPlayer.PlayerCallbacks playerCallbacks;

    // METHODS ---

    public BackgroundVideoController( VideoPlayer view )
    {
        backgroundView = view;
    }

    public void setVideoBackground( Background.VideoBackground videoBackground )
    {
        loadVideoAssets( videoBackground.getVideoAssetUrl() );
    }

    private void loadVideoAssets( List< VideoAsset > videoAsset )
    {
        BackgroundPlayerListener listener = new BackgroundPlayerListener( this );
        // Each load replaces the stored callbacks, so release() only reaches the player of the
        // most recent load.
        playerCallbacks = new BackgroundVideoCallbacks( this, videoAsset );
        backgroundView.loadMedia( listener, playerCallbacks );
    }

    public void release()
    {
        if ( playerCallbacks != null )
        {
            playerCallbacks.releasePlayer();
        }
    }
}
