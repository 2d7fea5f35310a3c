/*
 * Drives one ExoPlayer through a build cycle. prepare() releases the current MediaSource and marks
 * a build as running; the source then calls back with prepareSources or reportError, and only then
 * are the renderers handed to the player. Player callbacks, player errors and build failures all
 * go through reportPlayerState. That method folds the build state into the reported playback state
 * and notifies only when something changed. Surface, mute and backgrounded settings live in
 * fields, so they survive a rebuild and are pushed again once new renderers exist. After
 * release(), prepare, prepareSources and seekTo return without doing anything.
 */
package com.daltaro.thirdparty.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.util.PlayerControl;
import com.google.android.exoplayer.TrackRenderer;

import java.io.IOException;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Wraps an ExoPlayer: a MediaSource builds the renderers for it, and state changes, errors and
 * video sizes are passed on to the listeners. States are ExoPlayer's: 1 idle, 2 preparing, 3
 * buffering, 4 ready, 5 ended.
 */
public class ExoPlayerWrapper implements ExoPlayer.Listener, MediaCodecVideoTrackRenderer.EventListener {

    /** Player events, delivered on the main thread. */
    public interface ExoPlayerListener {
        void onStateChanged(boolean playWhenReady, int playbackState);

        void onError(Exception e);

        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    public interface ErrorListener {
        void onExceptionOccurred(Exception e);
    }

    /**
     * Builds the renderers for a player. It hands them over with prepareSources, or a failure with
     * reportError.
     */
    public interface MediaSource {
        void prepare(ExoPlayerWrapper player);

        void release();
    }

    /** Renderer slots: 0 video, 1 audio, 2 text, 3 metadata. */
    public static final int RENDERER_COUNT = 4;
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_AUDIO = 1;

    private static final int BUILD_STATE_IDLE = 1;
    private static final int BUILD_STATE_BUILDING = 2;
    private static final int BUILD_STATE_BUILT = 3;

    protected final ExoPlayer player;

    private final PlayerControl playerControl;
    private final Handler handler;
    private final CopyOnWriteArrayList<ExoPlayerListener> listeners = new CopyOnWriteArrayList<>();
    private ExoPlayerListener playerListener;

    private MediaSource mediaSource;
    /**
     * IDLE until prepare(); BUILDING from prepare() until the source calls back; BUILT once the
     * renderers are handed to the player; back to IDLE on any error or on release.
     */
    private int buildState = BUILD_STATE_IDLE;
    /**
     * These start as idle and false, so the first report of an idle, paused player notifies
     * nobody.
     */
    private int lastReportedPlaybackState = ExoPlayer.STATE_IDLE;
    private boolean lastReportedPlayWhenReady = false;

    private TrackRenderer videoRenderer;
    private TrackRenderer audioRenderer;
    private Surface surface;
    private boolean backgrounded;
    private boolean muted;
    private boolean looping;
    private boolean released;

    public ExoPlayerWrapper() {
        // Sources pass this main-looper handler to their renderers as the event handler, so
        // renderer events such as onVideoSizeChanged arrive on the main thread.
        handler = new Handler(Looper.getMainLooper());
        player = ExoPlayer.Factory.newInstance(RENDERER_COUNT);
        player.addListener(this);
        playerControl = new PlayerControl(player);
    }

    public Handler getHandler() {
        return handler;
    }

    public PlayerControl getPlayerControl() {
        return playerControl;
    }

    /** Whether playback has been asked for; the controls show the pause icon then. */
    public boolean getControlsConfig() {
        return player.getPlayWhenReady();
    }

    public void addListener(ExoPlayerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ExoPlayerListener listener) {
        listeners.remove(listener);
    }

    /** The one listener the screen sets; it replaces the one set before. */
    public void setPlayerListener(ExoPlayerListener listener) {
        playerListener = listener;
    }

    /** Sets the source the next prepare() builds from; a source set before is released. */
    public void setMediaSource(MediaSource source) {
        // Setting the same source again keeps it; only a different, earlier source is released.
        if (mediaSource != null && mediaSource != source) {
            mediaSource.release();
        }
        mediaSource = source;
    }

    public void prepare(MediaSource source) {
        setMediaSource(source);
        prepare();
    }

    public void prepare() {
        if (released || mediaSource == null) {
            return;
        }
        // Only a player that was given renderers is stopped before the rebuild; a build still in
        // progress has nothing to stop.
        if (buildState == BUILD_STATE_BUILT) {
            player.stop();
        }
        // Releasing before preparing again lets the source drop any earlier build of its own.
        mediaSource.release();
        // With the renderers cleared, pushSurface and pushVolume do nothing until the new
        // renderers arrive.
        videoRenderer = null;
        audioRenderer = null;
        buildState = BUILD_STATE_BUILDING;
        // This report happens before mediaSource.prepare because a source may call prepareSources
        // synchronously (Mp4MediaSource does). That call would set BUILT before listeners ever saw
        // the "preparing" state.
        reportPlayerState();
        mediaSource.prepare(this);
    }

    /** Called by the MediaSource with the renderers it built (slots as RENDERER_COUNT says). */
    public void prepareSources(TrackRenderer[] renderers, com.google.android.exoplayer.upstream.DefaultBandwidthMeter bandwidthMeter) {
        if (released) {
            return;
        }
        videoRenderer = renderers[TYPE_VIDEO];
        audioRenderer = renderers[TYPE_AUDIO];
        // The surface and volume stored in fields are sent to the new renderers here, because any
        // earlier calls found no renderer to send them to.
        pushSurface(false);
        pushVolume();
        player.prepare(renderers);
        buildState = BUILD_STATE_BUILT;
    }

    /** Called by the MediaSource when it could not build the renderers. */
    public void reportError(IOException e) {
        // Dropping to IDLE makes the following report show the player's own state instead of
        // "preparing".
        buildState = BUILD_STATE_IDLE;
        for (ExoPlayerListener listener : allListeners()) {
            listener.onError(e);
        }
        reportPlayerState();
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    /**
     * Moves playback to the position; false when there is nothing prepared to seek in or the
     * position is past the end of the media.
     */
    public boolean seekTo(long positionMs) {
        if (released || buildState != BUILD_STATE_BUILT) {
            return false;
        }
        long duration = player.getDuration();
        // For example, with a duration of 10000 ms, a seek to 12000 ms returns false. When the
        // duration is UNKNOWN_TIME, any position is accepted.
        if (duration != ExoPlayer.UNKNOWN_TIME && positionMs > duration) {
            return false;
        }
        player.seekTo(positionMs);
        return true;
    }

    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
        pushVolume();
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        pushSurface(false);
    }

    /** Takes the surface away from the video renderer before the caller lets it go. */
    public void clearSurface() {
        surface = null;
        pushSurface(true);
    }

    /** A backgrounded player keeps playing its sound but draws no picture. */
    public void setBackgrounded(boolean backgrounded) {
        if (this.backgrounded != backgrounded) {
            this.backgrounded = backgrounded;
            pushSurface(false);
        }
    }

    /** The screen came back: playback goes on. */
    public void onHostResume() {
        player.setPlayWhenReady(true);
    }

    /** The screen went away: playback stops where it is. */
    public void onHostPause() {
        player.setPlayWhenReady(false);
    }

    public void release() {
        if (mediaSource != null) {
            mediaSource.release();
        }
        buildState = BUILD_STATE_IDLE;
        surface = null;
        videoRenderer = null;
        audioRenderer = null;
        player.release();
        // The flag is set last, so the steps above still run; after this, prepare, prepareSources
        // and seekTo return early.
        released = true;
    }

    // ExoPlayer.Listener

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Listeners see the ended state first; with looping on, the seek to 0 then moves the
        // player back into buffering or ready, which is reported as a further change.
        reportPlayerState(playWhenReady, playbackState);
        if (playbackState == ExoPlayer.STATE_ENDED && looping) {
            player.seekTo(0);
        }
    }

    @Override
    public void onPlayWhenReadyCommitted() {
    }

    @Override
    public void onPlayerError(ExoPlaybackException e) {
        // As in reportError, leaving the build state means the player's own state is reported from
        // now on, not "preparing".
        buildState = BUILD_STATE_IDLE;
        for (ExoPlayerListener listener : allListeners()) {
            listener.onError(e);
        }
        reportPlayerState();
    }

    // MediaCodecVideoTrackRenderer.EventListener

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        for (ExoPlayerListener listener : allListeners()) {
            listener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }

    private void reportPlayerState() {
        reportPlayerState(player.getPlayWhenReady(), player.getPlaybackState());
    }

    /** Tells the listeners of a change of state; while the renderers are being built it is "preparing". */
    private void reportPlayerState(boolean playWhenReady, int playerState) {
        int playbackState = playerState;
        // For example, right after prepare() the build is BUILDING and the player is idle, so
        // listeners get STATE_PREPARING. Once BUILT, a player that is still idle (it has not yet
        // processed its prepare) is also reported as preparing.
        if (buildState == BUILD_STATE_BUILDING
                || (buildState == BUILD_STATE_BUILT && playerState == ExoPlayer.STATE_IDLE)) {
            playbackState = ExoPlayer.STATE_PREPARING;
        }
        // The same pair of values is reported only once, so repeated callbacks with an unchanged
        // state notify nobody.
        if (lastReportedPlayWhenReady != playWhenReady || lastReportedPlaybackState != playbackState) {
            lastReportedPlayWhenReady = playWhenReady;
            lastReportedPlaybackState = playbackState;
            for (ExoPlayerListener listener : allListeners()) {
                listener.onStateChanged(playWhenReady, playbackState);
            }
        }
    }

    private Iterable<ExoPlayerListener> allListeners() {
        // When the screen listener is already in the list, it is not added a second time, so it
        // receives each event once.
        if (playerListener == null || listeners.contains(playerListener)) {
            return listeners;
        }
        // The copy puts the screen listener after all registered listeners and leaves the shared
        // list unchanged.
        CopyOnWriteArrayList<ExoPlayerListener> all = new CopyOnWriteArrayList<>(listeners);
        all.add(playerListener);
        return all;
    }

    private void pushSurface(boolean blockForSurfacePush) {
        // With no video renderer yet, the surface is only stored; prepareSources pushes it later.
        if (videoRenderer == null) {
            return;
        }
        // A backgrounded player sends a null surface, so video output stops while the stored
        // surface is kept for when it returns.
        Surface target = backgrounded ? null : surface;
        if (blockForSurfacePush) {
            // The blocking send returns only after the player has handled the message, so the
            // renderer has let go of the surface before clearSurface returns.
            player.blockingSendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, target);
        } else {
            player.sendMessage(videoRenderer, MediaCodecVideoTrackRenderer.MSG_SET_SURFACE, target);
        }
    }

    private void pushVolume() {
        if (audioRenderer != null) {
            // Mute is sent as volume 0 and unmute as full volume 1.
            player.sendMessage(audioRenderer, MediaCodecAudioTrackRenderer.MSG_SET_VOLUME, muted ? 0f : 1f);
        }
    }
}
