// Stand-in for ExoPlayer r1.5's upstream.DefaultUriDataSource (not served): opens a file path, file://, asset://, content:// or http(s):// URI for reading.
package com.google.android.exoplayer.upstream;

import android.content.Context;
import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DefaultUriDataSource {

    private final Context context;
    private final String userAgent;

    public DefaultUriDataSource(Context context, String userAgent) {
        this.context = context;
        this.userAgent = userAgent;
    }

    public DefaultUriDataSource(Context context, DefaultBandwidthMeter bandwidthMeter, String userAgent) {
        // The bandwidth meter is dropped; ExoPlayer reports each transfer to it.
        this(context, userAgent);
    }

    /** The data at the URI, from its start; the caller closes the stream. */
    public InputStream open(Uri uri) throws IOException {
        // Returns a stream from byte zero, unlike ExoPlayer, whose open takes a DataSpec with
        // position and length and returns the length.
        String scheme = uri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            return new FileInputStream(uri.getPath());
        }
        if ("asset".equals(scheme)) {
            String path = uri.getPath();
            return context.getAssets().open(path.startsWith("/") ? path.substring(1) : path);
        }
        if ("content".equals(scheme)) {
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                throw new IOException("Cannot open " + uri);
            }
            return in;
        }
        if ("http".equals(scheme) || "https".equals(scheme)) {
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
            connection.setConnectTimeout(8000);
            connection.setReadTimeout(8000);
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            int code = connection.getResponseCode();
            if (code < 200 || code > 299) {
                connection.disconnect();
                throw new IOException("Response code: " + code + " for " + uri);
            }
            return connection.getInputStream();
        }
        throw new IOException("Unsupported URI scheme: " + uri);
    }
}
