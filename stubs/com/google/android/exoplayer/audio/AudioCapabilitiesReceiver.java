// Stand-in for ExoPlayer r1.5's audio.AudioCapabilitiesReceiver (not served): plain stand-in.
package com.google.android.exoplayer.audio;

public class AudioCapabilitiesReceiver {

    /**
     * Nothing was registered, so nothing is undone.
     */
    public void unregister() {
    }
}
