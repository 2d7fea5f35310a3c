// Stand-in for ExoPlayer r1.5's DefaultLoadControl (not served; the code names it com.google.android.exoplayer.f_2): plain stand-in.
package com.google.android.exoplayer;

import com.google.android.exoplayer.h.i;

public class f_2 {

    public f_2(i allocator) {
    }
}
