// Stand-in for ExoPlayer r1.5's DefaultLoadControl (not served): plain stand-in.
package com.google.android.exoplayer;

import com.google.android.exoplayer.upstream.DefaultAllocator;

public class DefaultLoadControl {

    /**
     * The allocator is ignored, and nothing here controls buffering.
     */
    public DefaultLoadControl(DefaultAllocator allocator) {
    }
}
