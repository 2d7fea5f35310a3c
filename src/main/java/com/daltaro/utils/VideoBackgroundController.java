/*
 * Plays a video background behind a container's other views. The constructor accepts only a video
 * Background and builds a TextureVideoView, and attach() stores the container and creates a
 * BackgroundVideoController given this object and the video background. loadMedia() inserts a
 * nearly transparent TextureView at index 0 and points the player at it, prepareSource() builds
 * and prepares the media source, and showVideo() makes the texture opaque. hideVideo() swaps in a
 * fresh hidden texture, while releasePlayer() and release() tear down the player and the
 * presenter.
 */
package com.daltaro.utils;

import android.content.Context;
import android.view.TextureView;
import android.view.ViewGroup;

import com.daltaro.AppUtils;
import com.daltaro.model.Background;
import com.daltaro.presenters.BackgroundVideoController;
import com.daltaro.mvp.view.VideoPlayer;
import com.daltaro.video.BaseVideoPlayer;
import com.daltaro.video.TextureVideoView;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;

/**
 * Background video player that draws into a TextureView placed at index 0 of the container.
 */
public class VideoBackgroundController implements VideoPlayer
{
    private boolean paused;
    private Context context;
    private ViewGroup container;
    private TextureVideoView player;
    private BackgroundVideoController videoPresenter;
    private Background.VideoBackground videoBackground;
    private boolean muted = false;
    private TextureView textureView;

    /**
     * Throws ExceptionInInitializerError unless the background is a video background; the player
     * exists from here on but has no view until loadMedia().
     */
    public VideoBackgroundController(Context context, Background background, boolean shouldMute)
    {
        this.context = context;
        this.muted = shouldMute;

        if (!background.isVideoBackground())
            throw new ExceptionInInitializerError("has to be Video Background only");
        else
            this.videoBackground = (Background.VideoBackground) background;

        this.player = new TextureVideoView(context);
    }

    /**
     * Must be called before loadMedia(), hideVideo() or createTextureView(), because they use the
     * container.
     */
    public void attach(ViewGroup container)
    {
        // release() needs the presenter made here, so it must not run before attach().
        this.container = container;

        videoPresenter = new BackgroundVideoController(this);
        videoPresenter.setVideoBackground(videoBackground);
    }

    public void release()
    {
        videoPresenter.release();
    }

    /**
     * paused records only which of startPlayback() and pausePlayback() ran last; isPaused() reads
     * it.
     */
    public void startPlayback()
    {
        if (player != null)
        {
            player.setMuted(true);
            player.play();
            paused = false;
        }
    }

    /**
     * Unmutes and pauses playback.
     */
    public void pausePlayback()
    {
        if (player != null)
        {
            player.setMuted(false);
            player.pause();
            paused = true;
        }
    }

    /**
     * The texture is nearly transparent (0.01) rather than invisible, so the surface stays alive
     * until showVideo() brings its alpha back to 1.
     */
    private void hideTexture()
    {
        if ((textureView != null) && (textureView.getAlpha() > 0.01f))
            textureView.setAlpha(0.01f);
    }

    @Override
    public void showVideo()
    {
        if ((textureView != null) && (textureView.getAlpha() < 1))
            textureView.setAlpha(1f);
    }

    public boolean isPaused()
    {
        return paused;
    }

    @Override
    public void seekTo(long ms)
    {
        player.seekTo(ms);
    }

    @Override
    public void setDimensions(int width, int height)
    {
        if (player != null)
            player.applyScale(width, height);
    }

    @Override
    public void loadMedia(final com.daltaro.thirdparty.exoplayer.ExoPlayerWrapper.ExoPlayerListener listener, final BaseVideoPlayer.PlayerCallbacks callbacks)
    {
        // A new TextureView is added at index 0 and kept hidden until showVideo() shows it.
        this.textureView = createTextureView();
        hideTexture();

        player.setCallbacks(callbacks);
        player.setPlayerListener(listener);
        player.setScaleMode("center_crop");
        player.setMuted(muted);
        player.setView(textureView);
    }

    @Override
    public void hideVideo()
    {
        // Child 0 is taken to be the current texture; it is removed and replaced by a fresh hidden
        // one, so the player gets a new surface and nothing shows until showVideo().
        if (container.getChildAt(0) != null)
        {
            container.removeViewAt(0);

            textureView = createTextureView();
            hideTexture();

            player.setView(textureView);
        }
    }

    private TextureView createTextureView()
    {
        // Index 0 puts the texture behind the container's other children.
        TextureView textureView = new TextureView(container.getContext());
        container.addView(textureView, 0);

        return textureView;
    }

    @Override
    public boolean prepareSource(String videoPath)
    {

        try
        {
            boolean cache = false;
            int priority = 0;
            // No caching, priority 0, and the SHA-1 hex of the path as the source key; false is
            // returned on IOException or NoSuchAlgorithmException.
            final com.daltaro.thirdparty.exoplayer.ExoPlayerWrapper.MediaSource source = BaseVideoPlayer.createSource(context, videoPath, AppUtils.sha1Hex(videoPath),
                    cache, priority);
            player.setMediaSource(source);
            player.prepare();
            return true;
        } catch (final IOException | NoSuchAlgorithmException e1)
        {
            return false;
        }
    }

    @Override
    public void releasePlayer()
    {
        if (player != null)
        {
            // onReleased() is called before release(); this class's own release() tears down the
            // presenter instead.
            player.onReleased();
            player.release();
        }
    }
}
