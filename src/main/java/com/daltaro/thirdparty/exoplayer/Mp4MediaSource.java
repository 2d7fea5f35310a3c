package com.daltaro.thirdparty.exoplayer;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaCodec;
import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.h.i;
import com.google.android.exoplayer.h.j;
import com.google.android.exoplayer.h.l;
import com.google.android.exoplayer.n;
import com.google.android.exoplayer.o;
import com.google.android.exoplayer.r;
import com.google.android.exoplayer.z;

/**
 * Plays a single MP4 file (a local path or a URL) through an extractor sample source.
 */
public class Mp4MediaSource implements ExoPlayerWrapper.MediaSource {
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
        player.setLooping(loop);

        Handler mainHandler = player.getHandler();
        j bandwidthMeter = new j();
        l dataSource = new l(context, bandwidthMeter, userAgent);
        ExtractorSampleSource sampleSource = new ExtractorSampleSource(uri, dataSource,
                new i(BUFFER_SEGMENT_SIZE), BUFFER_SEGMENT_COUNT * BUFFER_SEGMENT_SIZE);
        r videoRenderer = new r(context, sampleSource, o.a, MediaCodec.VIDEO_SCALING_MODE_SCALE_TO_FIT,
                5000L, mainHandler, player, 50);
        n audioRenderer = new n(sampleSource, o.a, null, true, mainHandler, player,
                com.google.android.exoplayer.a.a_2.a(context), AudioManager.STREAM_MUSIC);

        z[] renderers = new z[ExoPlayerWrapper.RENDERER_COUNT];
        renderers[ExoPlayerWrapper.TYPE_VIDEO] = videoRenderer;
        renderers[ExoPlayerWrapper.TYPE_AUDIO] = audioRenderer;
        player.prepareSources(renderers, bandwidthMeter);
    }

    @Override
    public void release() {
        // The renderers are built at once in prepare, so there is no build to cancel.
    }
}
