// Stand-in for ExoPlayer r1.5's text.eia608.Eia608TrackRenderer (not served): plain stand-in, renders nothing.
package com.google.android.exoplayer.text.eia608;

import android.os.Looper;

import com.google.android.exoplayer.hls.HlsSampleSource;
import com.google.android.exoplayer.SampleSourceTrackRenderer;

public class Eia608TrackRenderer extends SampleSourceTrackRenderer {

    public Eia608TrackRenderer(HlsSampleSource source, Object textRenderer, Looper textRendererLooper) {
        // The renderer is dropped; ExoPlayer passes it caption cues.
        super(source);
    }
}
