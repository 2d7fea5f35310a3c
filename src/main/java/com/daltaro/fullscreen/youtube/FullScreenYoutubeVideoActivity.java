/*
 * Shows a YouTube video full screen inside a YouTubePlayer hosted in the layout's container.
 * onCreate reads the RemoteAsset, tracking and content id extras. It builds the presenter first,
 * because the player takes it as its event listener, and then loads the asset's external id.
 * Resume and stop go to the presenter, and the player is released on destroy. Playback commands
 * from the presenter reach the player through the FullScreenYoutubeView methods.
 */
package com.daltaro.fullscreen.youtube;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;

import com.creator.unicornisland.R;
import com.daltaro.fullscreen.video.FullScreenVideoActivity;
import com.daltaro.model.Tracking;
import com.daltaro.model.festival.RemoteAsset;
import com.daltaro.net.VideoProgressTrackingHelper;
import com.daltaro.view.YouTubePlayer;

public class FullScreenYoutubeVideoActivity extends Activity implements FullScreenYoutubeView, VideoProgressTrackingHelper.VideoTrackingCallback
{
    /**
     * Holds the RemoteAsset; tracking and content id reuse FullScreenVideoActivity's keys.
     */
    public static final String EXTRA_ASSET = "remote_asset";

    private YouTubePlayer player;
    private FullScreenYoutubePresenter presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_youtube_video_full_screen);

        Intent intent = getIntent();
        RemoteAsset youtubeAsset = (RemoteAsset) intent.getSerializableExtra(EXTRA_ASSET);
        ViewGroup playerContainer = (ViewGroup) findViewById(R.id.youtube_container);
        Tracking tracking = (Tracking) intent.getSerializableExtra(FullScreenVideoActivity.EXTRA_TRACKING);
        String contentId = intent.getStringExtra(FullScreenVideoActivity.EXTRA_CONTENT_ID);
        // The asset extra is required; without it this line throws a NullPointerException.
        long duration = youtubeAsset.getDuration();

        presenter = new FullScreenYoutubePresenter(this, tracking, contentId, duration);
        player = new YouTubePlayer(playerContainer, this, presenter, 0, 1);
        player.load(youtubeAsset.getExternalId(), R.layout.include_fullscreen_youtube_web);

        Toolbar toolbar = (Toolbar) findViewById(R.id.playback_toolbar);
        toolbar.setNavigationIcon(R.drawable.subscription_icon_close);
        toolbar.setNavigationOnClickListener(new YoutubeBackListener(this));
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        presenter.onViewResumed();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Tied to stop rather than pause, so the view-stop ping and the player pause happen only
        // once the screen is no longer visible.
        presenter.onViewStopped();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        player.release();
    }

    @Override
    public void resumeCuedPlayer()
    {
        // Runs when the video is cued, so the player resumes playback.
        player.resume();
    }

    @Override
    public void restartPlayer()
    {
        // Called at the end of the video; seeking to 0 leaves the video ready to replay.
        player.seekTo(0);
    }

    @Override
    public void resumePlayer()
    {
        player.resume();
    }

    @Override
    public void pausePlayer()
    {
        player.pause();
    }

    @Override
    public void startProgressTracking(VideoProgressTrackingHelper progressHelper)
    {
        progressHelper.startTracking(this);
    }

    @Override
    public void onVideoProgressCheck(VideoProgressTrackingHelper helper)
    {
        // Nothing is returned here; the time reaches the helper through the presenter's
        // onCurrentTimeChanged.
        player.requestCurrentTime();
    }

    //
    // Back listener - closes activity
    //
    private static class YoutubeBackListener implements View.OnClickListener
    {
        private FullScreenYoutubeVideoActivity activity;

        private YoutubeBackListener(FullScreenYoutubeVideoActivity activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(View v)
        {
            // Closes the activity through the normal back handling, which leads on to onStop and
            // onDestroy.
            activity.onBackPressed();
        }
    }
}
