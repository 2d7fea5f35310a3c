// Stand-in for ExoPlayer r1.5's MediaCodecSelector (not served; the code names it com.google.android.exoplayer.o): field a is DEFAULT; plain stand-in.
package com.google.android.exoplayer;

public class o {

    public static final o a = new o();

    private o() {
    }
}
