// Stand-in for ExoPlayer r1.5's SampleSourceTrackRenderer (not served): plain stand-in, renders nothing; it prepares its sample sources and takes its duration from their tracks.
package com.google.android.exoplayer;

import java.io.IOException;

public abstract class SampleSourceTrackRenderer extends TrackRenderer {

    private final SampleSource[] sources;
    private long durationUs = UNKNOWN_TIME_US;

    protected SampleSourceTrackRenderer(SampleSource... sources) {
        this.sources = sources;
    }

    @Override
    protected void doPrepare() throws ExoPlaybackException {
        long longest = 0;
        for (SampleSource source : sources) {
            try {
                // A false result fails the prepare here at once, whereas ExoPlayer treats false as
                // not ready yet and asks again later.
                if (!source.prepare(0)) {
                    throw new ExoPlaybackException("Source not prepared");
                }
            } catch (IOException e) {
                throw new ExoPlaybackException(e);
            }
            for (int track = 0; track < source.getTrackCount(); track++) {
                long trackDurationUs = source.getFormat(track).durationUs;
                if (trackDurationUs == UNKNOWN_TIME_US) {
                    durationUs = UNKNOWN_TIME_US;
                    return;
                }
                longest = Math.max(longest, trackDurationUs);
            }
        }
        durationUs = longest;
    }

    @Override
    protected long getDurationUs() {
        return durationUs;
    }

    /** The first track whose type starts with the prefix ("video/", "audio/"), or null. */
    protected MediaFormat findFormat(String mimeTypePrefix) {
        for (SampleSource source : sources) {
            for (int track = 0; track < source.getTrackCount(); track++) {
                MediaFormat format = source.getFormat(track);
                if (format.mimeType != null && format.mimeType.startsWith(mimeTypePrefix)) {
                    return format;
                }
            }
        }
        return null;
    }
}
