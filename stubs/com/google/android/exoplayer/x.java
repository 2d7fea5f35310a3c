// Stand-in for ExoPlayer r1.5's SampleSourceTrackRenderer (not served; the code names it com.google.android.exoplayer.x): plain stand-in, renders nothing.
package com.google.android.exoplayer;

public abstract class x extends z {
}
