/*
 * Builds a video renderer and an audio renderer over one shared extractor sample source for a URI,
 * then hands them to the player. It does this synchronously, inside the prepare call itself.
 */
package com.daltaro.thirdparty.exoplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.audio.AudioCapabilities;
import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.MediaCodecVideoTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;

/**
 * Plays a single MP4 file (a local path or a URL) through an extractor sample source.
 */
public class Mp4MediaSource implements ExoPlayerWrapper.MediaSource {
    /**
     * 64 KiB segments times 256 segments gives a buffer of 16,777,216 bytes (16 MiB) for the
     * sample source.
     */
    private static final int BUFFER_SEGMENT_SIZE = 64 * 1024;
    private static final int BUFFER_SEGMENT_COUNT = 256;

    private final Context context;
    private final String userAgent;
    private final Uri uri;
    private final boolean loop;

    public Mp4MediaSource(Context context, String userAgent, Uri uri, boolean loop) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
        this.loop = loop;
    }

    @Override
    public void prepare(ExoPlayerWrapper player) {
        // Looping is set on the player before the renderers exist, so an ended state already loops
        // on the first play.
        player.setLooping(loop);

        Handler mainHandler = player.getHandler();
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        DefaultUriDataSource dataSource = new DefaultUriDataSource(context, bandwidthMeter, userAgent);
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(uri, dataSource,
                new DefaultAllocator(BUFFER_SEGMENT_SIZE), BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE);
        // The wrapper is passed as the renderer's event listener, with the main handler, so video
        // size changes reach ExoPlayerWrapper.onVideoSizeChanged on the main thread.
        MediaCodecVideoTrackRenderer videoRenderer = new MediaCodecVideoTrackRenderer(context, sampleSource, MediaCodecSelector.DEFAULT, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT,
                5000L, mainHandler, player, 50);
        MediaCodecAudioTrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT, null, true, mainHandler, player,
                AudioCapabilities.getCapabilities(context), AudioManager.STREAM_MUSIC);

        // The array has all four slots; text and metadata stay null because only video and audio
        // are built.
        TrackRenderer[] renderers = new TrackRenderer[ExoPlayerWrapper.RENDERER_COUNT];
        renderers[ExoPlayerWrapper.TYPE_VIDEO] = videoRenderer;
        renderers[ExoPlayerWrapper.TYPE_AUDIO] = audioRenderer;
        // This calls back into the wrapper before prepare returns, which is why the wrapper
        // reports "preparing" before calling prepare.
        player.prepareSources(renderers, bandwidthMeter);
    }

    @Override
    public void release() {
        // The renderers are built at once in prepare, so there is no build to cancel.
    }
}
