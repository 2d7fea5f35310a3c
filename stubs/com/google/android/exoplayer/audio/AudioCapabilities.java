// Stand-in for ExoPlayer r1.5's audio.AudioCapabilities (not served): plain stand-in.
package com.google.android.exoplayer.audio;

import android.content.Context;

public class AudioCapabilities {

    private AudioCapabilities() {
    }

    public static AudioCapabilities getCapabilities(Context context) {
        // Reads nothing from the device's audio output.
        return new AudioCapabilities();
    }
}
