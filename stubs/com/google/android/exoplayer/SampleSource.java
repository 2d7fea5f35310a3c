// Stand-in for ExoPlayer r1.5's com.google.android.exoplayer.SampleSource (not served): a source of media the renderers read; the stand-in only reads the media's header (its tracks and duration), no samples.
package com.google.android.exoplayer;

import java.io.IOException;

public interface SampleSource {

    /** Reads the media's header; true once the tracks are known. Called on the player's loading thread. */
    boolean prepare(long positionUs) throws IOException;

    int getTrackCount();

    MediaFormat getFormat(int track);
}
