/*
 * Static choices for video playback size: picking the asset nearest a target width is left to
 * DisplayUtils, and the screen's width and height serve as the size when a video's own is unknown.
 */
package com.daltaro;

import com.daltaro.model.festival.WidthAsset;

import java.util.List;

/**
 * Video size defaults and the choice of a video asset for the screen.
 */
public final class VideoSizing {

    private VideoSizing() {
    }

    /**
     * The asset closest to the target width (see DisplayUtils.getClosestAssetByWidth); null when
     * there is none.
     */
    public static WidthAsset selectAsset(int targetWidth, List<? extends WidthAsset> assets) {
        return DisplayUtils.getClosestAssetByWidth(targetWidth, assets);
    }

    /**
     * A video of unknown size is taken to fill the screen.
     */
    public static int getDefaultWidth() {
        return DisplayUtils.getScreenWidth();
    }

    /**
     * Paired with getDefaultWidth, so the default is the full screen.
     */
    public static int getDefaultHeight() {
        return DisplayUtils.getScreenHeight();
    }
}
