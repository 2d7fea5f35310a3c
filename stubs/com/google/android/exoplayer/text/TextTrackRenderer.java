// Stand-in for ExoPlayer r1.5's text.TextTrackRenderer (not served): plain stand-in, renders nothing.
package com.google.android.exoplayer.text;

import android.os.Looper;

import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.SampleSourceTrackRenderer;

public class TextTrackRenderer extends SampleSourceTrackRenderer {

    public TextTrackRenderer(HlsSampleSource source, Object textRenderer, Looper textRendererLooper) {
        // The renderer is dropped; ExoPlayer passes it cues.
        super(source);
    }
}
