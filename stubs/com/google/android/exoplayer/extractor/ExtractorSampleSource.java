// Stand-in for ExoPlayer r1.5's com.google.android.exoplayer.extractor.ExtractorSampleSource (not served): reads an MP4's header (ISO BMFF moov: mvhd for the duration, each trak's tkhd and hdlr for its picture size and type) from the URI; extracts no samples.
package com.google.android.exoplayer.extractor;

import android.net.Uri;

import com.google.android.exoplayer.MediaFormat;
import com.google.android.exoplayer.SampleSource;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public final class ExtractorSampleSource implements SampleSource {

    private final Uri uri;
    private final com.google.android.exoplayer.upstream.DefaultUriDataSource dataSource;
    private final List<MediaFormat> formats = new ArrayList<>();
    private boolean prepared;

    public ExtractorSampleSource(Uri uri, com.google.android.exoplayer.upstream.DefaultUriDataSource dataSource,
                                 com.google.android.exoplayer.upstream.DefaultAllocator allocator, int requestedBufferSize) {
        this.uri = uri;
        this.dataSource = dataSource;
    }

    @Override
    public synchronized boolean prepare(long positionUs) throws IOException {
        if (prepared) {
            return true;
        }
        // The whole file is opened through the data source and read from its start; the allocator
        // and buffer size given to the constructor are never used.
        try (DataInputStream in = new DataInputStream(dataSource.open(uri))) {
            boolean sawFileType = false;
            while (true) {
                long[] header = readBoxHeader(in);
                if (header == null) {
                    break;
                }
                int type = (int) header[1];
                if (type == fourCc("ftyp")) {
                    sawFileType = true;
                }
                if (type == fourCc("moov")) {
                    if (!sawFileType) {
                        break;
                    }
                    readMovie(in, header[0]);
                    prepared = true;
                    return true;
                }
                if (header[0] < 0) {
                    break;
                }
                skip(in, header[0]);
            }
        }
        throw new IOException("No MP4 movie header in " + uri);
    }

    @Override
    public int getTrackCount() {
        return formats.size();
    }

    @Override
    public MediaFormat getFormat(int track) {
        return formats.get(track);
    }

    /** Reads moov's children: mvhd gives the duration that every track shares, trak the tracks. */
    private void readMovie(DataInputStream in, long size) throws IOException {
        long durationUs = MediaFormat.NO_VALUE;
        List<int[]> tracks = new ArrayList<>();
        long left = size;
        while (left > 0) {
            long[] header = readBoxHeader(in);
            if (header == null) {
                break;
            }
            left -= header[2] + header[0];
            if ((int) header[1] == fourCc("mvhd")) {
                durationUs = readMovieHeader(in, header[0]);
            } else if ((int) header[1] == fourCc("trak")) {
                tracks.add(readTrack(in, header[0]));
            } else {
                skip(in, header[0]);
            }
        }
        for (int[] track : tracks) {
            // Types come from the handler only, so tracks are labelled video/mp4 or audio/mp4
            // rather than with the codec's own type, such as video/avc, that ExoPlayer reports.
            // Every track also gets the movie's duration and a pixel ratio of 1, with no per-track
            // mdhd or pasp reading.
            String mimeType = track[0] == fourCc("vide") ? "video/mp4" : track[0] == fourCc("soun") ? "audio/mp4" : "application/mp4";
            formats.add(new MediaFormat(mimeType, durationUs, track[1] > 0 ? track[1] : MediaFormat.NO_VALUE,
                    track[2] > 0 ? track[2] : MediaFormat.NO_VALUE, track[3], 1f));
        }
    }

    /** mvhd: version, flags, times, timescale and duration; the duration in microseconds. */
    private static long readMovieHeader(DataInputStream in, long size) throws IOException {
        int version = in.readUnsignedByte();
        skip(in, 3);
        long timescale;
        long duration;
        if (version == 1) {
            skip(in, 16);
            timescale = in.readInt() & 0xFFFFFFFFL;
            duration = in.readLong();
            skip(in, size - 32);
        } else {
            skip(in, 8);
            timescale = in.readInt() & 0xFFFFFFFFL;
            duration = in.readInt() & 0xFFFFFFFFL;
            skip(in, size - 20);
        }
        if (timescale == 0 || duration == -1 || (version == 0 && duration == 0xFFFFFFFFL)) {
            return MediaFormat.NO_VALUE;
        }
        return duration * 1000000L / timescale;
    }

    /** trak: {handler type, width, height, rotation} from tkhd and mdia/hdlr. */
    private static int[] readTrack(DataInputStream in, long size) throws IOException {
        int[] track = {0, 0, 0, 0};
        long left = size;
        while (left > 0) {
            long[] header = readBoxHeader(in);
            if (header == null) {
                break;
            }
            left -= header[2] + header[0];
            int type = (int) header[1];
            if (type == fourCc("tkhd")) {
                int version = in.readUnsignedByte();
                skip(in, 3 + (version == 1 ? 32 : 20) + 16);
                int a = in.readInt();
                int b = in.readInt();
                skip(in, 28);
                // Width and height are the tkhd display size, 16.16 fixed point with the fraction
                // dropped; ExoPlayer's extractor takes the coded size from the sample description
                // instead.
                track[1] = in.readInt() >>> 16;
                track[2] = in.readInt() >>> 16;
                track[3] = rotation(a, b);
                skip(in, header[0] - (4 + (version == 1 ? 32 : 20) + 16 + 8 + 28 + 8));
            } else if (type == fourCc("mdia")) {
                long mdiaLeft = header[0];
                while (mdiaLeft > 0) {
                    long[] child = readBoxHeader(in);
                    if (child == null) {
                        break;
                    }
                    mdiaLeft -= child[2] + child[0];
                    if ((int) child[1] == fourCc("hdlr")) {
                        skip(in, 8);
                        track[0] = in.readInt();
                        skip(in, child[0] - 12);
                    } else {
                        skip(in, child[0]);
                    }
                }
            } else {
                skip(in, header[0]);
            }
        }
        return track;
    }

    /** The rotation a tkhd matrix's first row (16.16 fixed point) describes. */
    private static int rotation(int a, int b) {
        int one = 0x10000;
        if (a == 0 && b == one) {
            return 90;
        }
        if (a == -one && b == 0) {
            return 180;
        }
        if (a == 0 && b == -one) {
            return 270;
        }
        return 0;
    }

    /** {payload size (-1: to the end), type, header size}, or null at the end of the data. */
    private static long[] readBoxHeader(DataInputStream in) throws IOException {
        long size;
        try {
            size = in.readInt() & 0xFFFFFFFFL;
        } catch (EOFException e) {
            return null;
        }
        int type = in.readInt();
        long headerSize = 8;
        if (size == 1) {
            size = in.readLong();
            headerSize = 16;
        } else if (size == 0) {
            return new long[] {-1, type, headerSize};
        }
        if (size < headerSize) {
            throw new IOException("Bad MP4 box size " + size);
        }
        return new long[] {size - headerSize, type, headerSize};
    }

    private static void skip(InputStream in, long count) throws IOException {
        while (count > 0) {
            long skipped = in.skip(count);
            if (skipped <= 0) {
                if (in.read() < 0) {
                    throw new EOFException();
                }
                skipped = 1;
            }
            count -= skipped;
        }
    }

    private static int fourCc(String name) {
        return (name.charAt(0) << 24) | (name.charAt(1) << 16) | (name.charAt(2) << 8) | name.charAt(3);
    }
}
