// Stand-in for ExoPlayer r1.5's util.ManifestFetcher (not served): plain stand-in, it fetches nothing and hands over the parser's playlist.
package com.google.android.exoplayer.util;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.hls.HlsPlaylistParser;

import java.io.IOException;

public class ManifestFetcher<T> {

    public interface ManifestCallback<T> {
        void onSingleManifest(T manifest);

        void onSingleManifestError(IOException error);
    }

    private final String manifestUrl;
    private final HlsPlaylistParser parser;

    public ManifestFetcher(String manifestUrl, com.google.android.exoplayer.upstream.DefaultUriDataSource dataSource, HlsPlaylistParser parser) {
        this.manifestUrl = manifestUrl;
        this.parser = parser;
    }

    /** Delivers the manifest to the callback on the looper's thread. */
    public void singleLoad(Looper callbackLooper, final ManifestCallback<T> callback) {
        new Handler(callbackLooper).post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                // Never reports onSingleManifestError, unlike ExoPlayer, which fetches over the
                // data source and reports load failures there.
                callback.onSingleManifest((T) parser.parse(manifestUrl));
            }
        });
    }
}
