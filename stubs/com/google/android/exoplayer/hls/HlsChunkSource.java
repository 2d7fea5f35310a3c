// Stand-in for ExoPlayer r1.5's hls.HlsChunkSource (not served): keeps where the playlist is and how to read it; plain stand-in, loads no chunks.
package com.google.android.exoplayer.hls;

public class HlsChunkSource {

    final com.google.android.exoplayer.upstream.DefaultUriDataSource dataSource;
    final String playlistUrl;

    public HlsChunkSource(boolean isMaster, com.google.android.exoplayer.upstream.DefaultUriDataSource dataSource, String playlistUrl, HlsPlaylist playlist,
               DefaultHlsTrackSelector trackSelector, com.google.android.exoplayer.upstream.DefaultBandwidthMeter bandwidthMeter, PtsTimestampAdjusterProvider timestampAdjusterProvider,
               int adaptiveMode) {
        // Only the data source and URL are kept; ExoPlayer also uses the selector and bandwidth
        // meter.
        this.dataSource = dataSource;
        this.playlistUrl = playlistUrl;
    }
}
