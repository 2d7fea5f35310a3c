// Stand-in for ExoPlayer r1.5's util.ManifestFetcher (not served; the code names it com.google.android.exoplayer.i.g): a(Looper, callback) is singleLoad; plain stand-in, it fetches nothing and hands over the parser's playlist.
package com.google.android.exoplayer.i;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer.e.i;

import java.io.IOException;

public class g<T> {

    /** ManifestFetcher.ManifestCallback: a(T) is onSingleManifest, a(IOException) onSingleManifestError. */
    public interface b_2<T> {
        void a(T manifest);

        void a(IOException error);
    }

    private final String manifestUrl;
    private final i parser;

    public g(String manifestUrl, com.google.android.exoplayer.h.l dataSource, i parser) {
        this.manifestUrl = manifestUrl;
        this.parser = parser;
    }

    /** Delivers the manifest to the callback on the looper's thread. */
    public void a(Looper callbackLooper, final b_2<T> callback) {
        new Handler(callbackLooper).post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                callback.a((T) parser.a(manifestUrl));
            }
        });
    }
}
