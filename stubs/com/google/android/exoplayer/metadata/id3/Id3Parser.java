// Stand-in for ExoPlayer r1.5's metadata.id3.Id3Parser (not served): plain stand-in.
package com.google.android.exoplayer.metadata.id3;

public class Id3Parser {

    public Id3Parser() {
    }
}
