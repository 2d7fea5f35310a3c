/*
 * Sets the player's looping from its constructor flag, then leaves building the renderers for the
 * URL to ExoPlayerPreparer.
 */
package com.daltaro.thirdparty.exoplayer;

import android.content.Context;

/**
 * Plays an HLS stream (.m3u8) through the renderers ExoPlayerPreparer builds, with sound.
 */
public class HlsMediaSource extends ExoPlayerPreparer {
    private final boolean loop;

    public HlsMediaSource(Context context, String userAgent, String url, boolean loop) {
        super(context, userAgent, url, false);
        this.loop = loop;
    }

    @Override
    public void prepare(ExoPlayerWrapper player) {
        player.setLooping(loop);
        super.prepare(player);
    }
}
