// Stand-in for ExoPlayer r1.5's audio.AudioCapabilitiesReceiver (not served; the code names it com.google.android.exoplayer.a.b_2): a() is unregister; plain stand-in.
package com.google.android.exoplayer.a;

public class b_2 {

    public void a() {
    }
}
