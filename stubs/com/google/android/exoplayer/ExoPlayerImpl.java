// Stand-in for ExoPlayer r1.5's com.google.android.exoplayer.ExoPlayerImpl (not served; made by ExoPlayer.Factory): plain stand-in that decodes and renders nothing. It keeps the player's state (idle, preparing, buffering, ready, ended; an error returns it to idle), reads the duration from the renderers' media when prepared, and moves the position with the clock while it plays.
package com.google.android.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.concurrent.CopyOnWriteArraySet;

final class ExoPlayerImpl implements ExoPlayer {

    private final Handler eventHandler;
    private final CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
    private final Runnable endOfMedia = new Runnable() {
        @Override
        public void run() {
            // The end is found by the clock alone: ended comes when the timed position reaches the
            // duration, not when renderers run out of samples.
            if (isPlaying() && durationMs != UNKNOWN_TIME && positionMs() >= durationMs) {
                basePositionMs = durationMs;
                setState(STATE_ENDED);
            } else {
                scheduleEnd();
            }
        }
    };

    private int playbackState = STATE_IDLE;
    private boolean playWhenReady;
    private long durationMs = UNKNOWN_TIME;
    /** The position when the clock last started or stopped counting it. */
    private long basePositionMs;
    /** SystemClock.elapsedRealtime() when basePositionMs was taken while playing. */
    private long baseRealtimeMs;
    /** Counts prepares and stops, so a load that finishes after a newer one (or a stop) is dropped. */
    private int generation;
    private boolean released;

    ExoPlayerImpl(int rendererCount) {
        Looper looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        eventHandler = new Handler(looper);
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public int getPlaybackState() {
        return playbackState;
    }

    @Override
    public void prepare(final TrackRenderer... renderers) {
        if (released) {
            return;
        }
        final int loadGeneration = ++generation;
        holdPosition();
        durationMs = UNKNOWN_TIME;
        setState(STATE_PREPARING);
        // The renderers read their media on a loading thread, as the real player's internal thread does.
        Thread loader = new Thread(new Runnable() {
            @Override
            public void run() {
                long durationUs = 0;
                boolean known = true;
                try {
                    for (TrackRenderer renderer : renderers) {
                        if (renderer == null) {
                            continue;
                        }
                        renderer.doPrepare();
                        long rendererDurationUs = renderer.getDurationUs();
                        if (rendererDurationUs == TrackRenderer.UNKNOWN_TIME_US) {
                            known = false;
                        } else if (rendererDurationUs != TrackRenderer.MATCH_LONGEST_US) {
                            durationUs = Math.max(durationUs, rendererDurationUs);
                        }
                    }
                } catch (final Exception e) {
                    eventHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onPrepareFailed(loadGeneration, e);
                        }
                    });
                    return;
                }
                final long loadedDurationMs = known ? durationUs / 1000 : UNKNOWN_TIME;
                eventHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPrepared(loadGeneration, loadedDurationMs);
                    }
                });
            }
        }, "ExoPlayerImpl:Loader");
        loader.setDaemon(true);
        loader.start();
    }

    private void onPrepared(int loadGeneration, long loadedDurationMs) {
        if (released || loadGeneration != generation) {
            return;
        }
        durationMs = loadedDurationMs;
        if (durationMs != UNKNOWN_TIME) {
            basePositionMs = Math.min(basePositionMs, durationMs);
        }
        // No media is buffered here. Once the header is read, the player goes through buffering
        // straight to ready, so listeners see both states back to back.
        setState(STATE_BUFFERING);
        setState(STATE_READY);
    }

    private void onPrepareFailed(int loadGeneration, Exception e) {
        if (released || loadGeneration != generation) {
            return;
        }
        setState(STATE_IDLE);
        final ExoPlaybackException error = e instanceof ExoPlaybackException
                ? (ExoPlaybackException) e : new ExoPlaybackException(e);
        for (final Listener listener : listeners) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPlayerError(error);
                }
            });
        }
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        if (released || this.playWhenReady == playWhenReady) {
            return;
        }
        holdPosition();
        this.playWhenReady = playWhenReady;
        restartClock();
        notifyState();
        for (final Listener listener : listeners) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPlayWhenReadyCommitted();
                }
            });
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    @Override
    public long getDuration() {
        return durationMs;
    }

    @Override
    public long getCurrentPosition() {
        return positionMs();
    }

    @Override
    public void seekTo(long positionMs) {
        if (released) {
            return;
        }
        long target = Math.max(0, positionMs);
        if (durationMs != UNKNOWN_TIME) {
            target = Math.min(target, durationMs);
        }
        if (target == positionMs()) {
            // A seek to where playback already is does nothing, as in the real player.
            return;
        }
        basePositionMs = target;
        baseRealtimeMs = SystemClock.elapsedRealtime();
        // A prepared player buffers at the new position and is then ready again.
        if (playbackState == STATE_READY || playbackState == STATE_ENDED || playbackState == STATE_BUFFERING) {
            eventHandler.removeCallbacks(endOfMedia);
            playbackState = STATE_BUFFERING;
            notifyState();
            setState(STATE_READY);
        }
    }

    @Override
    public void stop() {
        if (released) {
            return;
        }
        generation++;
        holdPosition();
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        if (released) {
            return;
        }
        stop();
        released = true;
        eventHandler.removeCallbacks(endOfMedia);
    }

    @Override
    public void sendMessage(final ExoPlayerComponent target, final int messageType, final Object message) {
        // Messages run on the event handler's looper here; ExoPlayer hands them to its playback
        // thread.
        eventHandler.post(new Runnable() {
            @Override
            public void run() {
                deliver(target, messageType, message);
            }
        });
    }

    @Override
    public void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message) {
        // Runs at once on the caller's thread; ExoPlayer instead waits until its playback thread
        // has handled the message.
        deliver(target, messageType, message);
    }

    private void deliver(ExoPlayerComponent target, int messageType, Object message) {
        try {
            target.handleMessage(messageType, message);
        } catch (ExoPlaybackException e) {
            onPrepareFailed(generation, e);
        }
    }

    private boolean isPlaying() {
        return playWhenReady && playbackState == STATE_READY;
    }

    private long positionMs() {
        long position = basePositionMs;
        if (isPlaying()) {
            position += SystemClock.elapsedRealtime() - baseRealtimeMs;
        }
        if (durationMs != UNKNOWN_TIME) {
            position = Math.min(position, durationMs);
        }
        return position;
    }

    /** Stops the clock from counting: the position so far becomes the base. */
    private void holdPosition() {
        basePositionMs = positionMs();
        baseRealtimeMs = SystemClock.elapsedRealtime();
    }

    private void restartClock() {
        baseRealtimeMs = SystemClock.elapsedRealtime();
        eventHandler.removeCallbacks(endOfMedia);
        if (isPlaying()) {
            scheduleEnd();
        }
    }

    private void scheduleEnd() {
        if (durationMs != UNKNOWN_TIME) {
            eventHandler.postDelayed(endOfMedia, Math.max(0, durationMs - positionMs()));
        }
    }

    private void setState(int state) {
        holdPosition();
        playbackState = state;
        restartClock();
        notifyState();
    }

    /** Listeners hear of each state in order, on the event thread, after the call that changed it returns. */
    private void notifyState() {
        final boolean reportedPlayWhenReady = playWhenReady;
        final int reportedState = playbackState;
        for (final Listener listener : listeners) {
            eventHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onPlayerStateChanged(reportedPlayWhenReady, reportedState);
                }
            });
        }
    }
}
