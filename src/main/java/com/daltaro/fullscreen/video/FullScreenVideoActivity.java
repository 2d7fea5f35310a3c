/*
 * Plays a directly streamed video full screen on a TextureView and hands lifecycle and player
 * events to a FullScreenVideoPresenter. onCreate reads the intent extras and builds the presenter,
 * then the views, the player and the listeners, in that order. The player needs the views, and the
 * touch listener captures the player. The player reports state and size to the presenter, which
 * calls back through FullScreenVideoView to prepare, resize, seek or finish. A playback position
 * saved with the instance state waits in resumePosition and is applied at the next buffering
 * state.
 */
package com.daltaro.fullscreen.video;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.creator.unicornisland.R;
import com.daltaro.VideoSizing;
import com.daltaro.model.Tracking;
import com.daltaro.net.VideoProgressTrackingHelper;
import com.daltaro.thirdparty.exoplayer.ExoPlayerWrapper;
import com.daltaro.video.BaseVideoPlayer;
import com.daltaro.video.TextureVideoView;

import java.io.IOException;
import com.google.android.exoplayer.ExoPlayer;

public class FullScreenVideoActivity extends Activity implements FullScreenVideoView, VideoProgressTrackingHelper.VideoTrackingCallback
{
    public static final String EXTRA_URL = "video_url";
    public static final String EXTRA_TRACKING = "tracking";
    public static final String EXTRA_VIDEO_LENGTH = "video_length";
    public static final String EXTRA_CONTENT_ID = "content_id";
    public static final String EXTRA_WIDTH = "video_width";
    public static final String EXTRA_HEIGHT = "video_height";

    /**
     * Bundle key for the playback position kept across recreation.
     */
    private static final String SAVED_VIDEO_POSITION = "current_video_time";

    private TextureView videoView;
    private ProgressBar progressBar;
    private FrameLayout controlsLayout;
    private Toolbar toolbar;

    private FullScreenVideoPresenter presenter;
    private TextureVideoView player;

    private String videoUrl;
    private String contentId;
    private int videoWidth;
    private int videoHeight;

    /**
     * Position to seek to once playback buffers; 0 means there is nothing to restore.
     */
    private long resumePosition = 0l;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_full_screen);

        Intent intent = getIntent();
        Tracking tracking = (Tracking) intent.getSerializableExtra(EXTRA_TRACKING);
        long videoLength = intent.getLongExtra(EXTRA_VIDEO_LENGTH, 0l);
        videoUrl = intent.getStringExtra(EXTRA_URL);
        contentId = intent.getStringExtra(EXTRA_CONTENT_ID);
        // Missing size extras fall back to the VideoSizing defaults, so fitVideoToSize always
        // receives numbers.
        videoWidth = intent.getIntExtra(EXTRA_WIDTH, VideoSizing.getDefaultWidth());
        videoHeight = intent.getIntExtra(EXTRA_HEIGHT, VideoSizing.getDefaultHeight());

        // Built before initPlayer, which registers it on the player; a null tracking extra would
        // fail inside the presenter constructor's getViewProgress call.
        presenter = new FullScreenVideoPresenter(this, tracking, contentId, videoLength);

        initViews();
        initPlayer();
        // Must follow initPlayer, because VideoTouchListener copies the player reference when it
        // is built.
        setListeners();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Each return to the foreground sends another "0" progress ping and close-up event through
        // the presenter.
        presenter.onVideoStarted();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Every pause sends the view-stop ping and stops progress tracking.
        presenter.onVideoStopped();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        if (player != null)
        {
            // Written only when a player exists; otherwise the restore falls back to 0 and
            // playback starts from the beginning.
            outState.putLong(SAVED_VIDEO_POSITION, player.getCurrentPosition());
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);

        if (savedInstanceState != null)
        {
            // Runs after onCreate, and the value waits in resumePosition until onPlayerState sees
            // buffering.
            resumePosition = savedInstanceState.getLong(SAVED_VIDEO_POSITION, 0l);
        }
    }

    private void initViews()
    {
        videoView = (TextureView) findViewById(R.id.video_container);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        controlsLayout = (FrameLayout) findViewById(R.id.video_controls);
        toolbar = (Toolbar) findViewById(R.id.video_toolbar);

        toolbar.setNavigationIcon(R.drawable.subscription_icon_close);
    }

    private void setListeners()
    {
        toolbar.setNavigationOnClickListener(new VideoBackListener(presenter));
        // Touches on the controls overlay are forwarded to the player.
        controlsLayout.setOnTouchListener(new VideoTouchListener(player));
    }

    private void initPlayer()
    {
        player = new TextureVideoView(this);
        player.setView(videoView);
        player.attach(controlsLayout, this);
        player.setCallbacks(presenter);
        player.setPlayerListener(presenter);

        // Sizes the view from the extras until the player reports a real size through
        // updateVideoSize.
        player.fitVideoToSize(videoWidth, videoHeight);
    }

    @Override
    public void startProgressTracking(VideoProgressTrackingHelper helper)
    {
        // The presenter calls this on each READY state, and the helper then calls
        // onVideoProgressCheck on this activity.
        helper.startTracking(this);
    }

    @Override
    public void onVideoProgressCheck(VideoProgressTrackingHelper helper)
    {
        if (player != null)
        {
            // Feeds the current position back to the helper; nothing is checked while there is no
            // player.
            helper.checkTracking(player.getCurrentPosition());
        }
    }

    @Override
    public void onPlayerState(int state)
    {
        switch (state)
        {
            case 3:
                // A seek buffers too (state 3); with no restored position left there is nothing to
                // apply, and seeking to 0 would jump back to the start.
                if (resumePosition > 0l)
                {
                    player.seekTo(resumePosition);
                }
                // Cleared on every buffering event so the restore happens at most once; a saved
                // position of 0 therefore never causes a seek.
                resumePosition = 0l;
                break;
            case ExoPlayer.STATE_READY:
                if (progressBar != null)
                {
                    progressBar.setVisibility(View.GONE);
                }
                break;
            case ExoPlayer.STATE_ENDED:
                if (player != null)
                {
                    // Seeking to 0 after the end leaves the video at its start; the presenter
                    // sends the "100" progress ping after this call returns.
                    player.seekTo(0l);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void updateVideoSize(int width, int height)
    {
        player.fitVideoToSize(width, height);
    }

    @Override
    public boolean preparePlayer()
    {
        // Stays false when there is no player or when building the source throws IOException.
        boolean result = false;

        if (player != null)
        {
            try
            {
                // The source is built from the intent's URL and content id.
                ExoPlayerWrapper.MediaSource source = BaseVideoPlayer.createSource(this, videoUrl, contentId, false, 0);
                player.setMediaSource(source);

                player.prepare();

                result = true;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }

        return result;
    }

    @Override
    public void releasePlayer()
    {
        if (player != null)
        {
            player.release();
        }
    }

    @Override
    public void finishScreen()
    {
        // Closes the screen through the normal back handling.
        onBackPressed();
    }

    @Override
    public void pausePlayback()
    {
        // Invoked from the presenter's onVideoStarted during onResume; it hands the player the
        // host-resume signal.
        player.onHostResume();
    }

    @Override
    public void resumePlayback()
    {
        // Invoked from the presenter's onVideoStopped during onPause; it hands the player the
        // host-pause signal.
        player.onHostPause();
    }

    private static class VideoTouchListener implements View.OnTouchListener
    {
        private TextureVideoView player;

        private VideoTouchListener(TextureVideoView player)
        {
            this.player = player;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if (player != null)
            {
                player.handleTouch(event);
            }

            // Returning false leaves the event unconsumed, so the layout's own touch handling
            // still runs.
            return false;
        }
    }

    private static class VideoBackListener implements View.OnClickListener
    {
        private FullScreenVideoPresenter presenter;

        private VideoBackListener(FullScreenVideoPresenter presenter)
        {
            this.presenter = presenter;
        }

        @Override
        public void onClick(View v)
        {
            // Goes through the presenter, which ends the screen via finishScreen.
            presenter.onBackRequested();
        }
    }
}
