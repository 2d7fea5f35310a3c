/*
 * Presenter for the direct video screen. It receives player state, size and lifecycle callbacks
 * and turns them into tracking pings and FullScreenVideoView calls. The
 * VideoProgressTrackingHelper it owns sends progress pings; the view starts it on READY, and it is
 * stopped on pause or at the end. Player preparation and release are passed back to the view,
 * which owns the player.
 */
package com.daltaro.fullscreen.video;

import com.daltaro.model.Tracking;
import com.daltaro.net.Requests;
import com.daltaro.net.TrackingBuilder;
import com.daltaro.net.VideoProgressTrackingHelper;
import com.daltaro.thirdparty.exoplayer.ExoPlayerWrapper;
import com.daltaro.utils.LeanplumHelper;
import com.daltaro.utils.room.CurrentRoom;
import com.daltaro.video.BaseVideoPlayer;
import com.google.android.exoplayer.ExoPlayer;

public class FullScreenVideoPresenter implements ExoPlayerWrapper.ExoPlayerListener, BaseVideoPlayer.PlayerCallbacks
{
    private FullScreenVideoView view;
    private Tracking tracking;
    private String contentId;

    /**
     * Package-visible, with one instance kept for the whole screen.
     */
    VideoProgressTrackingHelper progressHelper;

    public FullScreenVideoPresenter(FullScreenVideoView view,
                                    Tracking tracking,
                                    String contentId,
                                    long videoLength)
    {
        this.view = view;
        this.tracking = tracking;
        this.contentId = contentId;

        // The length is multiplied by 1000 before it reaches the helper; for example, 30 becomes
        // 30000.
        progressHelper = new VideoProgressTrackingHelper(CurrentRoom.getInstance().getRoomName(),
                videoLength * 1000l,
                tracking.getViewProgress());
    }

    public void onBackRequested()
    {
        view.finishScreen();
    }

    public void onVideoStarted()
    {
        progressHelper.sendVideoProgressTrackingPing("0");
        LeanplumHelper.trackCloseupView(contentId);

        view.pausePlayback();
    }

    public void onVideoStopped()
    {
        // Each view-stop URL gets %%ROOM_ID%% replaced with the current room name before it is
        // pinged.
        Requests.sendTrackingPing(new TrackingBuilder()
                .addTrackingMacro("%%ROOM_ID%%", CurrentRoom.getInstance().getRoomName())
                .prepareTrackingUrls(tracking.getViewStop()));

        view.resumePlayback();

        progressHelper.stopTracking();
    }

    @Override
    public void onStateChanged(boolean playWhenReady, int playbackState)
    {
        // The view sees every state first, so its seek or spinner change happens before tracking
        // reacts.
        view.onPlayerState(playbackState);

        switch (playbackState)
        {
            case ExoPlayer.STATE_READY:
                // Runs on every move into READY, including the one after each buffering.
                view.startProgressTracking(progressHelper);
                break;
            case ExoPlayer.STATE_ENDED:
                // The "100" ping goes out before tracking stops.
                progressHelper.sendVideoProgressTrackingPing("100");
                progressHelper.stopTracking();
                break;
            default:
                break;
        }
    }

    @Override
    public void handleVideoError()
    {

    }

    @Override
    public void onError(Exception e)
    {
        e.printStackTrace();
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio)
    {
        view.updateVideoSize(width, height);
    }

    @Override
    public boolean preparePlayer()
    {
        return view.preparePlayer();
    }

    @Override
    public void releasePlayer()
    {
        view.releasePlayer();
    }
}
