// Stand-in for ExoPlayer r1.5's TrackRenderer (not served; the code names it com.google.android.exoplayer.z): plain stand-in, renders nothing.
package com.google.android.exoplayer;

public abstract class z {
}
