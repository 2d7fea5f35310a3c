/*
 * Plays a stage video. It serves both as a StageRenderer and as the StagePlayer surface handed to
 * a StageVideoController built around this object. load only forwards the item to that controller.
 * loadMedia inflates the video layout and creates a TextureVideoView on its texture. prepareSource
 * attaches and prepares a source for a URL. Lifecycle calls map onto the player: suspend pauses,
 * resume plays unless hidden, hide resets playback, and clear releases the controller and drops
 * the player and views. syncPosition stores the player's position as the pending time for the next
 * item.
 */
package com.daltaro.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.creator.unicornisland.R;
import com.daltaro.AppUtils;
import com.daltaro.fragments.StageFragment;
import com.daltaro.model.festival.StageMedia;
import com.daltaro.presenters.MainStagePresenter;
import com.daltaro.presenters.StageVideoController;
import com.daltaro.mvp.view.StagePlayer;
import com.daltaro.thirdparty.exoplayer.ExoPlayerWrapper;
import com.daltaro.utils.SessionTimer;
import com.daltaro.video.BaseVideoPlayer;
import com.daltaro.video.TextureVideoView;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/**
 * Video renderer.
 */
public class VideoStageRenderer implements StagePlayer, StageRenderer {
    Activity activity;
    ViewGroup container; // The view the player will renderer to.
    TextureVideoView player; // UI for video display.
    private TextureView textureView;
    private StageVideoController playbackController;
    /**
     * Set by hide and never cleared in this class, so once hidden this renderer's resume no longer
     * starts playback.
     */
    private boolean hidden = false;

    public VideoStageRenderer(ViewGroup view, Activity activity,
                              boolean preparePlayer, MainStagePresenter.PlaybackCallbacks playbackCallback) {
        container = view;
        this.activity = activity;
        playbackController = new StageVideoController(this, preparePlayer, playbackCallback);
    }

    @Override
    public void load(StageMedia stageMedia) {
        playbackController.loadMedia(stageMedia);
    }

    @Override
    public void loadMedia(StageMedia stageMedia,
                          ExoPlayerWrapper.ExoPlayerListener exoListener, BaseVideoPlayer.PlayerCallbacks playerCallbacks) {
        RelativeLayout view = (RelativeLayout) activity.getLayoutInflater()
                .inflate(R.layout.stage_video_layout, container, false);
        container.addView(view);
        // Each call adds a new layout and brings it to the front, so it draws above earlier
        // children of the container.
        view.bringToFront();
        textureView = (TextureView) view.findViewById(R.id.stage_videoview);
        // A player is built only when none exists; clear sets it to null so that the next
        // loadMedia builds one on the new texture.
        if (player == null) {
            player = TextureVideoView.create(activity, playerCallbacks, textureView, exoListener);
        }
        view.requestLayout();
    }

    @Override
    public boolean prepareSource(String mLoadedUrl) {
        try {
            // The URL's SHA-1 hex is passed alongside the URL itself; loadMedia must already have
            // created the player used below.
            ExoPlayerWrapper.MediaSource source = BaseVideoPlayer
                    .createSource(activity, mLoadedUrl, AppUtils.sha1Hex(mLoadedUrl), false, 1);
            player.setMediaSource(source);
            player.prepare();
        } catch (IOException | NoSuchAlgorithmException e) {
            // Failures while building the source or hashing the URL are reported as false instead
            // of being thrown.
            return false;
        }
        return true;
    }

    @Override
    public void release() {
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void stopAndRelease() {
        if (player != null) {
            // Unlike release, this stops playback before releasing the player.
            player.stopPlayback();
            player.release();
        }
    }

    @Override
    public void seekTo(long time) {
        // Seeking goes through the controller rather than straight to the player.
        playbackController.resumeAt(time);
    }

    @Override
    public void stopPlayback() {
        if (player != null) {
            player.stopPlayback();
        }
    }

    @Override
    public void setDimensions(int videoWidth, int videoHeight) {
        TextureVideoView.resizeView(activity,player, videoWidth, videoHeight, StageFragment.stageMaxHeight);
    }

    @Override
    public void clear() {
        // After the controller is released and the player reference cleared, suspend, resume and
        // stopPlayback do nothing until loadMedia creates a new player.
        playbackController.release();
        player = null;
        container.removeAllViews();
        container.requestLayout();
    }

    @Override
    public void hide() {
        hidden = true; // Don't start if hidden
        if (player != null) {
            player.resetPlayback();
        }
    }

    @Override
    public void suspend() {
        if (player != null) {
            player.pause();
        }

    }

    @Override
    public void resume() {
        // A hidden renderer never resumes.
        if (player != null && !hidden) {
            player.play();
        }
    }

    @Override
    public TextureVideoView getPlayerView() {
        return player;
    }

    @Override
    public void syncPosition() {
        // Zero is stored when there is no player. The player's position is stored without
        // conversion, while the YouTube renderer treats pending time as milliseconds.
        long seconds = 0;
        if (player != null) {
            seconds = player.getCurrentPosition();
        }
        SessionTimer.getInstance().setPendingTime(seconds);
    }

    @Override
    public void setImage(Bitmap bitmap) {
        // Nothing to do
    }

}
