// Stand-in for ExoPlayer r1.5's metadata.MetadataTrackRenderer (not served): plain stand-in, renders nothing.
package com.google.android.exoplayer.metadata;

import android.os.Looper;

import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.metadata.id3.Id3Parser;
import com.google.android.exoplayer.SampleSourceTrackRenderer;

public class MetadataTrackRenderer<T> extends SampleSourceTrackRenderer {

    public MetadataTrackRenderer(HlsSampleSource source, Id3Parser parser, Object metadataRenderer, Looper metadataRendererLooper) {
        // Drops parser and renderer; ExoPlayer hands parsed ID3 data to them.
        super(source);
    }
}
