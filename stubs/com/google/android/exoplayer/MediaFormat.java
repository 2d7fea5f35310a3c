// Stand-in for ExoPlayer r1.5's com.google.android.exoplayer.MediaFormat (not served): what a track's header says (type, duration, picture size).
package com.google.android.exoplayer;

public final class MediaFormat {

    /** Marks a size or rotation that the header does not give. */
    public static final int NO_VALUE = -1;

    public final String mimeType;
    public final long durationUs;
    public final int width;
    public final int height;
    public final int rotationDegrees;
    public final float pixelWidthHeightRatio;

    public MediaFormat(String mimeType, long durationUs, int width, int height, int rotationDegrees,
                       float pixelWidthHeightRatio) {
        this.mimeType = mimeType;
        this.durationUs = durationUs;
        this.width = width;
        this.height = height;
        this.rotationDegrees = rotationDegrees;
        this.pixelWidthHeightRatio = pixelWidthHeightRatio;
    }
}
