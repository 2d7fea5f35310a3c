// Stand-in for ExoPlayer r1.5's metadata.id3.Id3Parser (not served; the code names it com.google.android.exoplayer.f.a.d_2): plain stand-in.
package com.google.android.exoplayer.f.a;

public class d_2 {

    public d_2() {
    }
}
