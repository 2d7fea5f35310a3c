/*
 * Wraps an ExoPlayer-based player with an on-screen controller, play, pause and seek handling, and
 * static factories that turn URLs, asset lists or files into media sources. attach creates the
 * controller once, and handleTouch and the play-state icon updates do nothing until it has. The
 * constructor builds the seek and click listeners that attach hands to that controller. The
 * factories pick the source type from the file suffix (.mp4 or .m3u8). Depending on the content
 * access mode, they let VideoDownloader replace a remote .mp4 URL with a cached local copy and
 * start a background download. release marks the player destroyed so VideoPlayerPool can replace
 * it.
 */
package com.daltaro.video;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.daltaro.AppToolkit;
import com.daltaro.AppUtils;
import com.daltaro.UserPreferences;
import com.daltaro.model.Asset;
import com.daltaro.thirdparty.exoplayer.ExoPlayerWrapper;
import com.daltaro.thirdparty.exoplayer.HlsMediaSource;
import com.daltaro.thirdparty.exoplayer.Mp4MediaSource;
import com.daltaro.view.MediaControllerView;
import com.google.android.exoplayer.ExoPlayer;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

public class BaseVideoPlayer extends ExoPlayerWrapper implements ExoPlayerWrapper.ErrorListener, ExoPlayerWrapper.ExoPlayerListener {
    /**
     * Set here only to INITIAL_STATE in the constructor; every later change comes through
     * setPlayerState.
     */
    public enum PlayerState {
        INITIAL_STATE,
        AD_VIEW_GONE,
        MEDIA_PLAYER_PREPARED,
        MEDIA_PLAYER_PLAYING,
        MEDIA_PLAYER_FINISHED
    }

    /**
     * TextureVideoView calls preparePlayer once a new surface is ready, and calls handleVideoError
     * when preparePlayer returns false.
     */
    public interface PlayerCallbacks {
        boolean preparePlayer();

        void handleVideoError();

        void releasePlayer();
    }

    public interface PlaybackCallback {
        void onPlaybackUpdated();
    }

    protected Context context;
    protected PlayerCallbacks callbacks;
    protected boolean prepared = false;

    protected int retryCount = 0;
    protected int displayMode = 1;

    private FrameLayout container;
    private MediaControllerView controls;
	private PlayerState playerState;
    private View view;

    private boolean destroyed = false;

    private com.google.android.exoplayer.audio.AudioCapabilitiesReceiver adController;

    public BaseVideoPlayer(Context context) {
        // Chains to the no-argument constructor so the listeners and the initial state exist
        // before the context is stored.
        this();
        this.context = context;
    }

    public BaseVideoPlayer() {
        // Stops the player if it is already playing, so a new wrapper never starts out
        // mid-playback.
        resetPlayback();

        playerState = PlayerState.INITIAL_STATE;
        seekListener = new SeekListener(this);
        clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayPause();
            }
        };
    }

    /**
     * Controls are created only on the first call; later calls update container and context but
     * leave the existing controller attached to the first container. The controller is built with
     * the player reference as it stands at this moment.
     */
    public void attach(FrameLayout container, Context context) {
        this.container = container;
        this.context = context;

        // attach player controls
        if (controls == null) {
            controls = new MediaControllerView(context, clickListener, seekListener, player);

            controls.attachControls(this.container, getControlsConfig());
            controls.setEnabled(true);
            controls.show();
            controls.setMediaPlayerPrepared(true);
        }
    }

    public PlayerState getPlayerState() {
        return playerState;
    }

    public void setPlayerState(PlayerState playerState) {
        this.playerState = playerState;
    }

    public void setCallbacks(PlayerCallbacks cb) {
        callbacks = cb;
    }

	public View getView() {
		return view;
	}

    public void setView(View view) {
        this.view = view;
    }

    public void handleTouch(MotionEvent event) {
        if (controls != null) {
            // Only the initial finger-down toggles visibility, so the move and up events of the
            // same gesture do not flip it back.
            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                if (controls.isAttached()) {
                    controls.hide();
                } else {
                    showControls();
                }
            }
        }
    }

    private SeekBar.OnSeekBarChangeListener seekListener;
    /**
     * Holds the player through a WeakReference so a SeekBar that outlives the player does not keep
     * it in memory; each callback does nothing once it has been collected.
     */
    private static class SeekListener implements SeekBar.OnSeekBarChangeListener {
        private final WeakReference<BaseVideoPlayer> weakRef;

        public SeekListener(BaseVideoPlayer basePlayer) {
            weakRef = new WeakReference<>(basePlayer);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            final BaseVideoPlayer basePlayer = weakRef.get();
            if (basePlayer != null) {
                basePlayer.controls.setUserIsSeeking(true);
            }
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            BaseVideoPlayer localVideoController = weakRef.get();
            if (localVideoController != null) {
                MediaControllerView view = localVideoController.controls;
                ExoPlayer player = localVideoController.player;
                int duration = (int) player.getDuration();
                // fromUser limits seeking to drags, so progress that the controller sets while
                // playing does not cause a seek back to the same spot.
                if (view.isAttached() & fromUser) {
                    // Maps bar progress to milliseconds; e.g. duration 120000, progress 250 and
                    // max 1000 give 30000. The long cast keeps the product from overflowing: a
                    // one-hour video (3600000 ms) times 1000 exceeds the int range.
                    int newPosition = (int) (((long) duration * progress) / seekBar.getMax());
                    view.updateProgress(newPosition, duration);
                    player.seekTo(newPosition);
                    if (localVideoController.progressListener != null) {
                        localVideoController.progressListener.onPlaybackUpdated();
                    }
                }
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            BaseVideoPlayer baseVideoPlayer = weakRef.get();
            if (baseVideoPlayer != null) {
                // When the drag ends, the buffer indicator is cleared and the controls are shown
                // again before the seeking flag is dropped.
                baseVideoPlayer.controls.setSeekBarBuffer(0);
                baseVideoPlayer.showControls();
                baseVideoPlayer.controls.setUserIsSeeking(false);
            }
        }
    }

    private View.OnClickListener clickListener;

    private PlaybackCallback progressListener;

    /**
     * The icon shows the action available next: the play icon after pausing, the pause icon after
     * starting.
     */
    public void togglePlayPause() {
        if (getPlayerControl().isPlaying()) {
            getPlayerControl().pause();
            if (controls != null) {
                controls.showPlayIcon();
            }
        } else {
            getPlayerControl().start();
            if (controls != null) {
                controls.showPauseIcon();
            }
        }
    }

    public void pause() {
        if (controls != null) {
            // The play icon is set even when the player was already paused, keeping the controls
            // consistent with a paused state.
            controls.showPlayIcon();
        }

        if (getPlayerControl().isPlaying()) {
            getPlayerControl().pause();
        }
    }

    public void play() {
        if (!getPlayerControl().isPlaying()) {
            getPlayerControl().start();

            if (controls != null) {
                controls.showPauseIcon();
            }
        }
    }

    public void stopPlayback() {
        // Stops the player only when a controller exists and playback is running; otherwise this
        // call leaves the player as it is.
        if (controls != null && getPlayerControl().isPlaying()) {
            player.stop();
            controls.showPlayIcon();
        }
    }

    public void resetPlayback() {
        if (getPlayerControl().isPlaying()) {
            player.stop();
        }
    }

    private void showControls() {
        controls.show();
    }

    /**
     * The format comes only from the suffix. A remote .mp4 in demo mode or access mode 2 is
     * resolved with stayOnDevice true, in mode 1 with false, and in any other mode it is streamed
     * as given. resolveUrl returns a local path only for a finished cached file and otherwise
     * starts a download and returns the URL. HLS playlists are never cached, and any other suffix
     * raises IOException.
     */
    public static ExoPlayerWrapper.MediaSource createSource(Context context, String src, String id, boolean loop, int contentAccessMode) throws IOException {
        ExoPlayerWrapper.MediaSource sampleSource;

        if (src.endsWith(".mp4")) {
            // URLs starting with "file" already point to a local copy, so they skip the download
            // lookup.
            if (!src.startsWith("file")) {
                UserPreferences prefs = UserPreferences.getInstance();
                VideoDownloader videoDownloader = new VideoDownloader(context);

                if (prefs.isDemoApp() || contentAccessMode == 2) {
                    src = videoDownloader.resolveUrl(src, id, true);
                } else if (contentAccessMode == 1) {
                    src = videoDownloader.resolveUrl(src, id, false);
                }
            }

            sampleSource = new Mp4MediaSource(context, AppUtils.getUserAgent(), Uri.parse(src), loop);
        } else if (src.endsWith(".m3u8")) {
            sampleSource = new HlsMediaSource(context, AppUtils.getUserAgent(), src, loop);
        } else {
            throw new IOException("Error reading the url. Unsupported format " + src);
        }

        return sampleSource;
    }

    /**
     * A NullPointerException raised while reading assets or their data is turned into IOException,
     * so callers handle one exception type.
     */
    public static ExoPlayerWrapper.MediaSource createSourceFromAssets(Activity activity, List<Asset> assets, boolean loop, View surface, int contentAccessMode) throws IOException {
        ExoPlayerWrapper.MediaSource sampleSource;
        UserPreferences prefs = AppToolkit.getInstance().getSettings();
        VideoDownloader videoDownloader = new VideoDownloader(activity);

        try {
            if (assets.isEmpty()) {
                throw new IOException("No assets found");
            }
            // On boards that HardwareCheck accepts, the asset is picked by bitrate and the
            // configured resolution; on all other boards the first asset is used as listed.
            String fileUrl = HardwareCheck.isSupported() ? chooseVideoAsset(assets, false).getData() : assets.get(0).getData();
            // In these modes getVideoPath replaces the choice above with a cached file path or,
            // while a download runs, the first asset's URL.
            if (prefs.isDemoApp() || contentAccessMode == 2) {
                fileUrl = videoDownloader.getVideoPath(assets, true);
            } else if (contentAccessMode == 1) {
                fileUrl = videoDownloader.getVideoPath(assets, false);
            }

            if (fileUrl.endsWith(".mp4")) {
                sampleSource = new Mp4MediaSource(activity, AppUtils.getUserAgent(), Uri.parse(fileUrl), loop);
            } else if (fileUrl.endsWith(".m3u8")) {
                sampleSource = new HlsMediaSource(activity, AppUtils.getUserAgent(), fileUrl, loop);
            } else {
                throw new IOException("Error reading the url. Unsupported format " + fileUrl);
            }
        } catch (NullPointerException e) {
            throw new IOException("URL was not found in the assets");
        }

        return sampleSource;
    }

    /**
     * Only .mp4 files are accepted here; a local .m3u8 raises IOException.
     */
    public static ExoPlayerWrapper.MediaSource createSourceFromFile(Activity activity, File file, boolean loop, View surface) throws IOException {
        ExoPlayerWrapper.MediaSource sampleSource;

        try {
            String fileUrl = file.getAbsolutePath();
            if (fileUrl.endsWith(".mp4")) {
                sampleSource = new Mp4MediaSource(activity, AppUtils.getUserAgent(), Uri.parse(fileUrl), loop);
            } else {
                throw new IOException("Error reading the url. Unsupported format " + fileUrl);
            }
        } catch (NullPointerException e) {
            throw new IOException("URL was not found in the assets");
        }

        return sampleSource;
    }
    /**
     * A single pass tracks the lowest- and highest-bitrate video/mp4 assets, and on equal bitrates
     * the earlier one stays. For example, bitrates 800, 2000 and 1200 give small 800 and big 2000.
     * useDefault returns the small one, RESOLUTION_480x270 selects small, and every other
     * resolution selects big.
     */
    public static Asset chooseVideoAsset(List<Asset> assets, boolean useDefault) throws IOException {
        Asset smallAsset = null;
        Asset bigAsset = null;
        for (Asset asset : assets) {
            String mimetype = asset.getMimeType();

            if (mimetype == null || !mimetype.equals("video/mp4")) {
                continue;
            }

            if (bigAsset == null) {
                bigAsset = asset;
            } else if (asset.getBitrate() > bigAsset.getBitrate()) {
                bigAsset = asset;
            }

            if (smallAsset == null) {
                smallAsset = asset;
            } else if (asset.getBitrate() < smallAsset.getBitrate()) {
                smallAsset = asset;
            }
        }

        // Both are null together only when no asset has the video/mp4 type; that includes an empty
        // list.
        if (bigAsset == null || smallAsset == null) {
            throw new IOException("No video data found");
        }

        if (useDefault) {
            return smallAsset;
        }

        Asset selected;
        switch (AppToolkit.getVideoResolution()) {
            case RESOLUTION_720x405:
                selected = bigAsset;
                break;
            case RESOLUTION_480x270:
                selected = smallAsset;
                break;
            default:
                selected = bigAsset;
                break;
        }
        return selected;
    }

    @Override
    public void onExceptionOccurred(Exception e) {

    }

    @Override
    public void onStateChanged(boolean playWhenReady, int state) {

    }

    @Override
    public void onError(Exception ex) {

    }

    /**
     * Hook run when the output surface should be dropped; TextureVideoView overrides it, and
     * VideoPlayerPool calls it before reusing a player.
     */
    public void onReleased() {}

    @Override
    public void release() {
        // The wrapper is released first; destroyed is set last, and VideoPlayerPool checks it to
        // swap in a new instance.
        super.release();
        if (adController != null) {
            adController.unregister();
        }
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }

    /**
     * A null view is ignored, so callers need not check before rotating.
     */
    public static void setViewRotation(TextureView view, int degrees) {
        if (view != null) {
            view.setRotation(degrees);
        }
    }
}
