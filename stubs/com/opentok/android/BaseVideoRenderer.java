// Stand-in for OpenTok's com.opentok.android.BaseVideoRenderer (opentok-android-sdk not usable here): the style keys and values; plain stand-in.
package com.opentok.android;

public abstract class BaseVideoRenderer {

    public static final String STYLE_VIDEO_SCALE = "STYLE_VIDEO_SCALE";
    public static final String STYLE_VIDEO_FILL = "STYLE_VIDEO_FILL";
}
