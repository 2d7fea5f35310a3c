// Stand-in for ExoPlayer r1.5's upstream.DefaultAllocator (not served): plain stand-in.
package com.google.android.exoplayer.upstream;

public class DefaultAllocator {

    public DefaultAllocator(int individualAllocationSize) {
    }
}
