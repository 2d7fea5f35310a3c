/*
 * A card holder that plays a content video on a TextureView, using a player taken from
 * VideoPlayerPool. renderVideo shows the progress bar and texture, hides the still image and asks
 * the presenter to start. startVideo then acquires the player and gives it listeners made by
 * VideoPlaybackController, which routes player events back into this holder as a CinemaListener,
 * including prepareSource when the player wants its source. The player field is null until
 * startVideo and after releasePlayer. playbackStarted turns true when the player reports ready and
 * false on each bindContent, so focus and tap handling act only on a running video.
 */
package com.daltaro.cinema.holders;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.creator.unicornisland.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.daltaro.UiHelper;
import com.daltaro.cinema.CinemaListener;
import com.daltaro.cinema.CinemaRequestHandler;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.Content;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.thirdparty.exoplayer.ExoPlayerWrapper;
import com.daltaro.video.BaseVideoPlayer;
import com.daltaro.video.TextureVideoView;
import com.daltaro.video.VideoPlayerPool;

import java.io.IOException;

public class CinemaVideoHolder extends CinemaViewHolder implements CinemaListener
{
    private boolean playbackStarted = false;
    private TextureVideoView player;
    private ProgressBar progressBar;
    private TextureView textureView;
    private VideoPlaybackController controller;

    public CinemaVideoHolder(View itemView, Screen.CinemaScreen screen, CinemaRequestHandler requestHandler)
    {
        super(itemView, screen, requestHandler);
        presenter = new CinemaPresenter(this);
        // The controller must exist before the showFocusMask call at the end of this constructor,
        // because this class's showFocusMask uses it.
        controller = new VideoPlaybackController(this);

        View container = LayoutInflater.from(itemView.getContext()).inflate(R.layout.include_cinema_video, mediaContainer, false);
        mediaContainer.addView(container);

        mediaImage = (SimpleDraweeView) mediaContainer.findViewById(R.id.blur_imageview);
        titleView = (TextView) mediaContainer.findViewById(R.id.caption);
        textureView = (TextureView) itemView.findViewById(R.id.texture_container);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progressbar);
        captionView = itemView.findViewById(R.id.interceptor);
        UiHelper.applyFontAndColor(titleView, screen.getFontCaption(), screen.getColorCaptionText());

        textureView.bringToFront();
        mediaImage.bringToFront();
        titleView.bringToFront();
        progressBar.bringToFront();
        captionView.bringToFront();
        focusMask.bringToFront();

        showFocusMask();
    }

    @Override
    public void play()
    {
        // Every player call below is guarded by hasNoPlayer(), because player is null until
        // startVideo runs and again after releasePlayer releases it. seekTo has no such guard.
        if (!hasNoPlayer())
        {
            player.play();
        }
    }

    @Override
    public void bindContent(ViewedContent viewedContent)
    {
        pause(); // Pauses current video playback if outstanding.
        // Clearing the flag keeps focus, mask and preview taps from acting on the new card until
        // its player reports ready.
        playbackStarted = false;
        // The old player is released through releasePlayer, which also clears the reference.
        releasePlayer();
        super.bindContent(viewedContent);
    }

    @Override
    public void renderVideo(Content content)
    {
        progressBar.setVisibility(View.VISIBLE);
        CinemaPresenter.getImageWidth(content, dpToPx(50, itemView.getResources().getDisplayMetrics()), this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        textureView.setVisibility(View.VISIBLE);
        mediaImage.setVisibility(View.INVISIBLE);
        presenter.startVideo();
    }

    @Override
    public boolean hasNoPlayer()
    {
        return player == null;
    }

    @Override
    public boolean prepareSource(String content, String id)
    {
        boolean consumed = false;
        Context context = textureView.getContext();
        // Returns false without a context or a player, or when creating the source throws
        // IOException; it returns true only after the source is set and prepare is called.
        if (context != null && !hasNoPlayer())
        {
            try
            {
                ExoPlayerWrapper.MediaSource source = BaseVideoPlayer.createSource(context, content, id, false, 0);
                player.setMediaSource(source);
                player.prepare();
                consumed = true;
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
        return consumed;
    }

    @Override
    public void startVideo(String url, String id)
    {
        // The item view's context must be an Activity, or this cast throws ClassCastException.
        player = VideoPlayerPool.acquire((Activity) itemView.getContext());
        ExoPlayerWrapper.ExoPlayerListener stateListener = controller.createStateListener();
        BaseVideoPlayer.PlayerCallbacks callbacks = controller.createPlayerCallbacks(url, id);

        player.setPlayerState(BaseVideoPlayer.PlayerState.MEDIA_PLAYER_PLAYING);
        player.setView(textureView);
        // Whether the player starts on its own once prepared follows the base class's isPlaying().
        player.setPlayWhenReady(isPlaying());
        // The callbacks carry url and id, so the player can later call preparePlayer, which ends
        // in prepareSource above.
        player.setCallbacks(callbacks);
        player.setPlayerListener(stateListener);
    }

    @Override
    public void setVipVideoPreviewImage(String content, String id)
    {
        // The content string is loaded into vipPreview as an image URL; id is unused.
        loadImage(content, vipPreview);
    }

    @Override
    public void hideProgress()
    {
        if (null != progressBar)
        {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void markPlaybackStarted()
    {
        // Called by the controller when the player reaches the ready state.
        playbackStarted = true;
    }

    @Override
    public void togglePlayPause()
    {
        if (!hasNoPlayer())
        {
            player.togglePlayPause();
        }
    }

    @Override
    public void seekToStart()
    {
        if (!hasNoPlayer())
        {
            player.seekTo(0L);
        }
    }

    @Override
    public void seekTo(long time)
    {
        player.seekTo(time);
    }

    @Override
    public void applyVideoScale(int w, int h)
    {
        if (!hasNoPlayer())
        {
            player.applyScale(w, h);
        }
    }

    @Override
    public void releasePlayer()
    {
        if (!hasNoPlayer())
        {
            player.release();
            // Clearing the reference makes hasNoPlayer true, so a second release does nothing.
            player = null;
        }
    }

    @Override
    public void pause()
    {
        if (!hasNoPlayer())
        {
            player.pause();
        }
    }

    @Override
    protected void onVipPreviewClicked()
    {
        // Tapping the preview toggles playback only once playback has started and a player exists.
        controller.togglePlayPauseIfActive();
    }

    @Override
    public void onContentFocused(Content content)
    {
        super.onContentFocused(content);
        controller.resumeIfActive();
    }

    @Override
    public void showFocusMask()
    {
        super.showFocusMask();
        // When called from the constructor this pause does nothing, because playbackStarted is
        // still false.
        controller.pauseIfActive();
    }

    @Override
    public boolean isPlaybackStarted()
    {
        return playbackStarted;
    }

    @Override
    protected boolean isVideoCard()
    {
        // The card therefore counts as a video card only after its player has become ready.
        return playbackStarted;
    }

    @Override
    public void dispatchCommand(int command)
    {
        controller.dispatchCommand(command);
    }

    @Override
    public void onSizeChanged(int w, int h, int image, int text)
    {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textureView.getLayoutParams();
        params.height = h;
        params.width = w;
        // The texture is sized to the video box and centred in its parent.
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        textureView.setLayoutParams(params);

        // Width becomes image and height becomes text, unlike the square used by the image holder.
        mediaContainer.setLayoutParams(new RelativeLayout.LayoutParams(image, text));
    }
}
