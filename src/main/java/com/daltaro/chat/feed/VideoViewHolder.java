/*
 * Binds video and gif posts into a chat row whose frame takes its aspect ratio from the content's
 * preview or first asset. Video posts show a poster with a play icon, and clicks go to the
 * presenter. A gif post takes its URL from the first remote asset or from the video asset nearest
 * 40% of the screen width. It loops that URL in a pooled TextureVideoView, driven by the nested
 * VideoPlayerCallback and VideoStateListener, and falls back to the poster when it has neither
 * kind of asset. Each played gif registers a download-complete receiver, and the previous one is
 * unregistered before the new one is stored.
 */
package com.daltaro.chat.feed;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.view.TextureView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.creator.unicornisland.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.daltaro.AppUtils;
import com.daltaro.DisplayUtils;
import com.daltaro.model.festival.Asset;
import com.daltaro.model.festival.Content;
import com.daltaro.model.festival.FestivalComponentFacade;
import com.daltaro.model.festival.ForumChat;
import com.daltaro.model.festival.Preview;
import com.daltaro.model.festival.RemoteAsset;
import com.daltaro.model.festival.Video;
import com.daltaro.model.festival.VideoAsset;
import com.daltaro.model.festival.ViewedContent;
import com.daltaro.thirdparty.exoplayer.AspectRatioFrameLayout;
import com.daltaro.thirdparty.exoplayer.ExoPlayerWrapper;
import com.daltaro.utils.SessionTimer;
import com.daltaro.video.BaseVideoPlayer;
import com.daltaro.video.TextureVideoView;
import com.daltaro.video.VideoPlayerPool;
import com.daltaro.vip.VipManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.security.NoSuchAlgorithmException;
import java.util.List;

public class VideoViewHolder extends ChatItemViewHolder  {
    private TextureView videoContainer;
    private AspectRatioFrameLayout aspectContainer;
    private ImageView imageContainer;
    private ProgressBar progressBar;
    private ImageView playIcon;
    /**
     * Receiver from the latest gif playback; it is replaced on each playback and unregistered in
     * onActivityAttached.
     */
    private ChatItemPresenter.FileReadyReceiver connectivityReceiver;

    public VideoViewHolder(View itemView, boolean hasAuthor, ChatItemPresenter presenter) {
        super(itemView);
        videoContainer = (TextureView) itemView.findViewById(R.id.video_container);
        aspectContainer = (AspectRatioFrameLayout) itemView.findViewById(R.id.aspect_container);
        imageContainer = (ImageView) itemView.findViewById(R.id.image_container);
        imageContainer.setScaleType(ImageView.ScaleType.CENTER_CROP);
        playIcon = (ImageView) itemView.findViewById(R.id.play_icon);
        progressBar = (ProgressBar) itemView.findViewById(R.id.progress_bar);
        this.presenter = presenter;

        if (hasAuthor) {
            helper = new ChatHeaderHelper(itemView);
        }
    }

    @Override
    public void bindChatText(ForumChat chat) {
        throw new UnsupportedOperationException("ForumChat videos are unsupported.");
    }

    @Override
    public void bindContent(ViewedContent content) {
        super.bindContent(content);

        if (helper != null) {
            helper.bindContent(content, presenter);
        }

        // Fallback ratio, kept when there is no preview type, the preview or first asset is
        // missing, the asset height is 0, or the type is neither "optimistic" nor "media".
        float aspectRatio = 1.3f;
        String previewType = FestivalComponentFacade.getPreviewType(content);
        if (previewType != null) {
            switch (previewType) {
                case "optimistic":
                    Preview preview = FestivalComponentFacade.getPreview(content);
                    if (preview != null) {
                        aspectRatio = (float) preview.getOptimisticWidth() / preview.getOptimisticHeight();
                    }
                    break;
                case "media":
                    List<Asset> assets = FestivalComponentFacade.getAssets(content);
                    Asset asset = !AppUtils.isEmpty(assets) ? assets.get(0) : null;
                    if (asset != null && asset.getHeight() != 0) {
                        aspectRatio = (float) asset.getWidth() / asset.getHeight();
                    }
                    break;
            }
        }
        // Whichever ratio was chosen passes through DisplayUtils.getAspectRatioDimensions and is
        // rebuilt from the pair it returns before it reaches the frame.
        int[] dimens = DisplayUtils.getAspectRatioDimensions(aspectRatio);
        aspectRatio = (float) dimens[0] / dimens[1];

        aspectContainer.setAspectRatio(aspectRatio);

        // The row's context has to be an Activity, because playback needs it for the player pool
        // and for registering the receiver.
        final Activity activity = (Activity) aspectContainer.getContext();
        Content mediaContent = content.getContent();
        if (mediaContent != null) {
            String type = mediaContent.getType();
            if ("video".equalsIgnoreCase(type)) {
                // The poster is the local bitmap of a just-posted item if there is one, or else a
                // remote image.
                loadPoster(mediaContent);
                // In video rows the image view takes the click, while gif rows put it on the whole
                // aspect frame.
                setClickListener(imageContainer, content);
                showImage();
            } else if ("gif".equalsIgnoreCase(type)) {
                // Stays empty when no usable asset is found; playVideo then sets up no player,
                // though the video view is still shown.
                String videoUrl = "";
                // The content id is the cache key, and playVideo hashes the URL only when this is
                // empty.
                String cacheKey = mediaContent.getId();
                Video video = mediaContent.getGif();
                String videoType = video == null ? null : video.getType();

                // A null gif gives a null videoType, which matches neither name and takes the
                // poster branch.
                if ("remote_assets".equalsIgnoreCase(videoType)) {
                    // Uses the first remote asset when there is one.
                    if (!AppUtils.isEmpty(video.getRemoteAssets())) {
                        RemoteAsset asset = video.getRemoteAssets().get(0);
                        videoUrl = asset.getExternalSourceUrl();
                    }
                } else if ("video_assets".equalsIgnoreCase(videoType)) {
                    // 40% of the screen width, the same target loadPoster uses for images.
                    int width = (int) (0.4F * DisplayUtils.getScreenWidth());
                    VideoAsset videoAsset = (VideoAsset) DisplayUtils.getClosestAssetByWidth(width, video.getVideoAssets());

                    if (videoAsset != null) {
                        videoUrl = videoAsset.getData();
                    }
                } else {
                    // Other gif types show the poster and return before any playback starts.
                    loadPoster(mediaContent);
                    setClickListener(aspectContainer, content);
                    showImage();
                    return;
                }
                playVideo(activity, videoUrl, cacheKey);
                setClickListener(aspectContainer, content);
                showVideo();
            }

        }

    }

    /**
     * Swaps the poster and play icon for the video surface. The progress bar is left for
     * VideoStateListener to hide once the player is ready.
     */
    private void showVideo() {
        videoContainer.setVisibility(View.VISIBLE);
        imageContainer.setVisibility(View.GONE);
        playIcon.setVisibility(View.GONE);
    }

    /**
     * Also hides the progress bar, which playVideo may have shown on an earlier bind of this
     * holder.
     */
    private void showImage() {
        imageContainer.setVisibility(View.VISIBLE);
        playIcon.setVisibility(View.VISIBLE);
        videoContainer.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Without a local bitmap, the asset nearest 40% of the screen width is loaded. If there is no
     * such asset, the image view is left as it was.
     */
    private void loadPoster(Content content) {
        if (content == null) {
            return;
        }

        Bitmap optimisticPostBitmap = null;
        Preview preview = FestivalComponentFacade.getPreview(content);
        if ( preview != null )
            optimisticPostBitmap = preview.getOptimisticPostBitmap();

        if (optimisticPostBitmap != null) {
            imageContainer.setImageBitmap(optimisticPostBitmap);
        } else {
            int width = (int) (0.4F * DisplayUtils.getScreenWidth());
            Asset asset = (Asset) DisplayUtils.getClosestAssetByWidth(width, FestivalComponentFacade.getAssets(content));
            if (asset != null) {
                // Same rule as image rows: the label and gradient show only for VIP content when a
                // paygate is needed.
                if (content.isVip() && VipManager.needsPaygate()) {
                    GradientDrawable d = DisplayUtils.createGradientDrawable(itemView.getContext(), R.color.vip_gradient_start, R.color.vip_gradient_end);
                    vipLabelContainer.setVisibility(View.VISIBLE);
                    gradient.setBackground(d);
                } else {
                    vipLabelContainer.setVisibility(View.GONE);
                }
                vipLabelContainer.invalidate();
                ImageLoader.getInstance().displayImage(asset.getImageUrl(), imageContainer);
            }
        }
    }

    /**
     * The parameter shadows the imageContainer field, so the listener and contentView go to
     * whichever view the caller passes.
     */
    private void setClickListener(View imageContainer, final ViewedContent content) {
        contentView = imageContainer;
        imageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionTimer.getInstance().setPendingTime(0);
                presenter.onContentClick(content);
            }
        });
    }

    /**
     * An empty cache key is replaced by the SHA-1 hex of the URL; if hashing throws, the key stays
     * as it was. Nothing else happens when the URL is empty, so the progress bar shows only when a
     * player is set up.
     */
    private void playVideo(final Activity activity, String videoUrl, String cacheKey) {
        if (AppUtils.isEmpty(cacheKey)) {
            try {
                cacheKey = AppUtils.sha1Hex(videoUrl);
            } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
                //Do nothing
            }
        }

        if (!AppUtils.isEmpty(videoUrl)) {
            progressBar.setVisibility(View.VISIBLE);
            // State, view, looping, callbacks and listener are all set before the receiver is
            // registered. The callbacks and listener reach the player, activity and progress bar
            // only through weak references.
            TextureVideoView videoPlayer = VideoPlayerPool.acquire(activity);
            final VideoPlayerCallback callbacks = new VideoPlayerCallback(activity, videoPlayer, videoUrl, cacheKey);
            VideoStateListener stateListener = new VideoStateListener(videoPlayer, videoUrl, activity, cacheKey, progressBar);
            videoPlayer.setPlayerState(BaseVideoPlayer.PlayerState.MEDIA_PLAYER_PLAYING);
            videoPlayer.setView(videoContainer);
            videoPlayer.setLooping(true);
            videoPlayer.setCallbacks(callbacks);
            videoPlayer.setPlayerListener(stateListener);
            // Receives download-complete broadcasts for this cache key. Any receiver from an
            // earlier bind is unregistered before the field is replaced.
            if (connectivityReceiver != null) {
                unregisterReceiver(activity);
            }
            connectivityReceiver = new ChatItemPresenter.FileReadyReceiver(cacheKey, activity, stateListener);
            activity.registerReceiver(connectivityReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    @Override
    public void onActivityAttached(final Activity activity) {
        // unregisterReceiver swallows the IllegalArgumentException Android throws for a receiver
        // that is not registered.
        if (activity != null) {
            unregisterReceiver(activity);
        }
    }

    private void unregisterReceiver(Activity activity) {
        try {
            activity.unregisterReceiver(connectivityReceiver);
        } catch (IllegalArgumentException ignored) {
            // ignored
        }
    }

    /**
     * At the end of playback it seeks back to 0, or, when pendingPlay is set, prepares the source
     * again and plays it. When the player is ready, it hides the progress bar. State and size
     * events do nothing once the needed weak references are cleared.
     */
    public static class VideoStateListener implements ExoPlayerWrapper.ExoPlayerListener {
        private WeakReference<TextureVideoView> videoPlayerRef;
        private WeakReference<ProgressBar> progressBarRef;
        private WeakReference<Activity> activityRef;
        private String videoUrl;
        private String cacheKey;
        private boolean pendingPlay = false;

        private VideoStateListener(TextureVideoView videoPlayer, String videoUrl, Activity activity, String cacheKey, ProgressBar progressBar) {
            videoPlayerRef = new WeakReference<>(videoPlayer);
            progressBarRef = new WeakReference<>(progressBar);
            activityRef = new WeakReference<>(activity);
            this.videoUrl = videoUrl;
            this.cacheKey = cacheKey;
        }

        /**
         * Sets pendingPlay, so the next ended state rebuilds the source instead of seeking; the
         * flag is cleared again at that point.
         */
        public void cancelPendingPlay() {
            pendingPlay = true;
        }

        @Override
        public void onStateChanged(boolean playWhenReady, int playbackState) {
            switch (playbackState) {
                case 5: // Ended: go back to start of video
                    BaseVideoPlayer player = videoPlayerRef.get();
                    Activity activity = activityRef.get();

                    if (player != null && activity != null) {
                        if (!pendingPlay) {
                            player.seekTo(0);
                        } else {
                            pendingPlay = false;
                            try {
                                // The source is rebuilt from the stored URL and cache key. An
                                // IOException goes to AppUtils.handleError, and the player is left
                                // as it is.
                                player.prepare(BaseVideoPlayer.createSource(activity, videoUrl, cacheKey, true, 1));
                                player.play();
                            } catch (IOException e) {
                                AppUtils.handleError(e);
                            }
                        }
                    }
                    break;
                case 4: // Ready
                    ProgressBar progressBar = progressBarRef.get();
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    break;
            }
        }

        @Override
        public void onError(Exception e) {
        }

        @Override
        public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
            TextureVideoView player = videoPlayerRef.get();
            if (player != null) {
                // Scales the texture to the video size the player reports.
                player.applyScale(width, height);
            }
        }
    }

    /**
     * Lets the player start and stop itself: preparePlayer builds a source from the URL and cache
     * key and starts playback, and releasePlayer releases the player. Both do nothing once the
     * needed references have been collected.
     */
    private static class VideoPlayerCallback implements BaseVideoPlayer.PlayerCallbacks  {
        private WeakReference<Activity> activityRef;
        private WeakReference<BaseVideoPlayer> videoPlayerRef;
        private String videoUrl;
        private String cacheKey;

        private VideoPlayerCallback(Activity activity, BaseVideoPlayer videoPlayer, String videoUrl, String cacheKey) {
            activityRef = new WeakReference<>(activity);
            videoPlayerRef = new WeakReference<>(videoPlayer);
            this.videoUrl = videoUrl;
            this.cacheKey = cacheKey;
        }

        @Override
        public boolean preparePlayer() {
            Activity activity = activityRef.get();
            BaseVideoPlayer videoPlayer = videoPlayerRef.get();

            // Returns true only when both references are alive and preparing does not throw
            // IOException; otherwise it returns false.
            if (activity != null && videoPlayer != null) {
                try {
                    videoPlayer.prepare(BaseVideoPlayer.createSource(activity, videoUrl, cacheKey, true, 0));
                    videoPlayer.play();
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
        @Override
        public void handleVideoError() {
        }

        @Override
        public void releasePlayer() {
            stopPlayer();
        }

        private void stopPlayer() {
            BaseVideoPlayer videoPlayer = videoPlayerRef.get();
            if (videoPlayer != null) {
                videoPlayer.release();
            }
        }
    }
}
