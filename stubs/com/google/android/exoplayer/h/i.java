// Stand-in for ExoPlayer r1.5's upstream.DefaultAllocator (not served; the code names it com.google.android.exoplayer.h.i): plain stand-in.
package com.google.android.exoplayer.h;

public class i {

    public i(int individualAllocationSize) {
    }
}
