/*
 * Presenter for the YouTube screen; it maps activity lifecycle and YouTubePlayer events to
 * tracking pings and FullScreenYoutubeView calls. Progress runs as a loop. When playback starts,
 * the view starts the helper; the helper asks the activity for the time, the activity asks the
 * player, and the answer arrives in onCurrentTimeChanged.
 */
package com.daltaro.fullscreen.youtube;

import com.daltaro.model.Tracking;
import com.daltaro.net.Requests;
import com.daltaro.net.TrackingBuilder;
import com.daltaro.net.VideoProgressTrackingHelper;
import com.daltaro.utils.LeanplumHelper;
import com.daltaro.utils.room.CurrentRoom;
import com.daltaro.view.YouTubePlayer;

public class FullScreenYoutubePresenter implements YouTubePlayer.PlayerEventListener
{
    private FullScreenYoutubeView view;
    private Tracking tracking;
    private String contentId;

    VideoProgressTrackingHelper progressHelper;

    public FullScreenYoutubePresenter(FullScreenYoutubeView view,
                                      Tracking tracking,
                                      String contentId,
                                      long videoLength)
    {
        this.view = view;
        this.tracking = tracking;
        this.contentId = contentId;

        // Unlike the direct video presenter, this passes the length unscaled; for example, 30
        // stays 30.
        progressHelper = new VideoProgressTrackingHelper(CurrentRoom.getInstance().getRoomName(),
                videoLength,
                tracking.getViewProgress());
    }

    public void onViewResumed()
    {
        progressHelper.sendVideoProgressTrackingPing("0");
        LeanplumHelper.trackCloseupView(contentId);

        // Playback resumes only after the "0" ping and the close-up event have been sent.
        view.resumePlayer();
    }

    public void onViewStopped()
    {
        Requests.sendTrackingPing(new TrackingBuilder()
                .addTrackingMacro("%%ROOM_ID%%", CurrentRoom.getInstance().getRoomName())
                .prepareTrackingUrls(tracking.getViewStop()));

        progressHelper.stopTracking();

        view.pausePlayer();
    }

    @Override
    public void onDurationChanged(int duration)
    {

    }

    @Override
    public void onPlaying()
    {
        view.startProgressTracking(progressHelper);
    }

    @Override
    public void onCued()
    {
        // A cued video is handed straight back to the view to resume.
        view.resumeCuedPlayer();
    }

    @Override
    public void onUnstarted()
    {

    }

    @Override
    public void onPaused()
    {

    }

    @Override
    public void onEnded()
    {
        // Seeks back to 0 before sending the "100" ping, so the video sits at its start once it
        // ends.
        view.restartPlayer();
        progressHelper.sendVideoProgressTrackingPing("100");
        progressHelper.stopTracking();
    }

    @Override
    public void onBuffering()
    {

    }

    @Override
    public void onCurrentTimeChanged(int time)
    {
        // Answer to the requestCurrentTime call made from the activity's onVideoProgressCheck.
        progressHelper.checkTracking(time);
    }
}
