// Stand-in for ExoPlayer r1.5's hls.HlsSampleSource (not served): reads the HLS playlist (a master playlist's first variant) for the picture size and the duration (the sum of #EXTINF when the list ends with #EXT-X-ENDLIST, else unknown: live); loads no segments.
package com.google.android.exoplayer.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.SampleSource;
import com.google.android.exoplayer.DefaultLoadControl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HlsSampleSource implements SampleSource {

    private static final Pattern RESOLUTION = Pattern.compile("RESOLUTION=(\\d+)x(\\d+)");

    private final HlsChunkSource chunkSource;
    private MediaFormat format;

    public HlsSampleSource(HlsChunkSource chunkSource, DefaultLoadControl loadControl, int bufferSizeContribution, Handler eventHandler,
             Object eventListener, int eventSourceId) {
        this.chunkSource = chunkSource;
    }

    @Override
    public synchronized boolean prepare(long positionUs) throws IOException {
        if (format != null) {
            return true;
        }
        // Reads the playlist on the calling thread and returns true once done, unlike ExoPlayer,
        // whose source loads without blocking and returns false until prepared.
        Uri uri = Uri.parse(chunkSource.playlistUrl);
        List<String> lines = read(uri);
        int width = MediaFormat.NO_VALUE;
        int height = MediaFormat.NO_VALUE;
        for (int i = 0; i < lines.size(); i++) {
            if (lines.get(i).startsWith("#EXT-X-STREAM-INF")) {
                Matcher m = RESOLUTION.matcher(lines.get(i));
                if (m.find()) {
                    width = Integer.parseInt(m.group(1));
                    height = Integer.parseInt(m.group(2));
                }
                // A master playlist: the first variant's media playlist gives the duration.
                for (int k = i + 1; k < lines.size(); k++) {
                    if (!lines.get(k).isEmpty() && !lines.get(k).startsWith("#")) {
                        uri = Uri.parse(resolve(uri, lines.get(k)));
                        lines = read(uri);
                        break;
                    }
                }
                break;
            }
        }
        if (lines.isEmpty() || !lines.get(0).startsWith("#EXTM3U")) {
            throw new IOException("Not an HLS playlist: " + uri);
        }
        double seconds = 0;
        boolean ended = false;
        for (String line : lines) {
            if (line.startsWith("#EXTINF:")) {
                String value = line.substring("#EXTINF:".length());
                int comma = value.indexOf(',');
                seconds += Double.parseDouble(comma >= 0 ? value.substring(0, comma) : value);
            } else if (line.startsWith("#EXT-X-ENDLIST")) {
                ended = true;
            }
        }
        long durationUs = ended ? (long) (seconds * 1000000) : MediaFormat.NO_VALUE;
        // One format for the whole stream with the container type, unlike ExoPlayer, which reports
        // each elementary track's own type, such as video or audio.
        format = new MediaFormat("video/mp2t", durationUs, width, height, MediaFormat.NO_VALUE, 1f);
        return true;
    }

    @Override
    public int getTrackCount() {
        return format == null ? 0 : 1;
    }

    @Override
    public MediaFormat getFormat(int track) {
        // Ignores the index and gives null before prepare; ExoPlayer gives the chosen track's
        // format.
        return format;
    }

    private List<String> read(Uri uri) throws IOException {
        List<String> lines = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(chunkSource.dataSource.open(uri), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line.trim());
            }
        }
        return lines;
    }

    private static String resolve(Uri base, String reference) {
        return java.net.URI.create(base.toString()).resolve(reference).toString();
    }
}
