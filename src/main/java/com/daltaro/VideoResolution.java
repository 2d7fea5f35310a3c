/*
 * Two video sizes, chosen by AppToolkit.getVideoResolution from the connection tier.
 */
package com.daltaro;

public enum VideoResolution {
    RESOLUTION_720x405, RESOLUTION_480x270
}
