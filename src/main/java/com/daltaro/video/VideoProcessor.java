/*
 * Lazily created singleton in front of FFmpegWrapper that trims videos, converts them to GIF and
 * extracts thumbnails. A missing input file, a null output file or a nonzero FFmpeg return code
 * becomes a NetworkIoException.
 */
package com.daltaro.video;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;

import com.daltaro.AppUtils;
import com.daltaro.api.NetworkIoException;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Processes videos based on FFmpeg
 */
public class VideoProcessor {

    private FFmpegWrapper ffmpeg;

    public static VideoProcessor getInstance() {
        if (instance == null) {
            instance = new VideoProcessor();
        }

        return instance;
    }

    private VideoProcessor() {
        ffmpeg = new FFmpegWrapper();
    }

    private static VideoProcessor instance;

    /**
     * Trims video file.
     *
     * @param src source video file
     * @param dst destination file
     * @param start start of the trimmed part
     * @param duration duration of the trimmed part
     * @throws NetworkIoException if the files are invalid or trimming fails
     */
    public void trimVideo(File src, File dst, float start, float duration, boolean crossPlatform) throws NetworkIoException {
        if (src == null || !src.exists() || dst == null) {
            throw new NetworkIoException("Invalid input/output file");
        }

        int rc = ffmpeg.trimVideo(src.getAbsolutePath(), dst.getAbsolutePath(), start, duration, crossPlatform);

        // FFmpegWrapper reports success as 0; any other code is thrown without detail.
        if (rc != 0) {
            throw new NetworkIoException();
        }
    }

    public void convertToGif(File srcFile, File destinationFile) throws NetworkIoException {
        if (srcFile == null || !srcFile.exists() || destinationFile == null) {
            throw new NetworkIoException("Invalid input/output file");
        }

        int rc = ffmpeg.videoToGif(srcFile.getAbsolutePath(), destinationFile.getAbsolutePath());

        if (rc != 0) {
            throw new NetworkIoException();
        }
    }

    public Bitmap extractThumbnail(File file, int size) throws NetworkIoException {
        if (file == null || !file.exists()) {
            throw new NetworkIoException("Invalid input/output file");
        }
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();

        try {
            mmr.setDataSource(file.getAbsolutePath());
            String rotation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            String rawWidth = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            String rawHeight = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // A size of 0 means the video's own dimensions; if the metadata lacks them, a 512 by
            // 512 thumbnail is used instead.
            if (size == 0 && (rawWidth == null || rawHeight == null)) {
                size = 512;
            }

            // Any nonzero size gives a square thumbnail, size by size. With size 0 and metadata
            // 1280 and 720, the bitmap is 1280 by 720.
            int width = (size != 0 ? size : Integer.valueOf(rawWidth));
            int height = (size != 0 ? size : Integer.valueOf(rawHeight));

            byte[] raw = ffmpeg.videoToThumbnail(file.getAbsolutePath(), width, height);
            // RGB_565 uses two bytes per pixel, so raw must hold at least width times height times
            // two bytes or copyPixelsFromBuffer throws.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
            if (raw != null && bitmap != null) {
                ByteBuffer buffer = ByteBuffer.wrap(raw);
                bitmap.copyPixelsFromBuffer(buffer);

                Matrix matrix = new Matrix();
                // The frame is turned by the metadata rotation, or 0 when absent; with 90, a 1280
                // by 720 frame becomes 720 by 1280.
                matrix.postRotate(Float.parseFloat(rotation != null ? rotation : "0"));
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

                if (bitmap == null) {
                    throw new NetworkIoException();
                }

                return bitmap;
            }

            // When FFmpeg returns no data, the platform retriever's own representative frame is
            // returned instead.
            return mmr.getFrameAtTime(-1);
        } catch (RuntimeException e) {
            // Runtime failures, including bad metadata numbers or a short pixel buffer, are passed
            // to the app's error handler and then end in the exception below.
            AppUtils.handleError(e);
        } finally {
            try {
                mmr.release();
            } catch (IOException ignored) {
                // release() declares IOException in newer SDKs; there is nothing left to free.
            }
        }

        throw new NetworkIoException("Unable to extract Thumbnail");
    }

    /**
     * Extracts the thumbnail at the video's own size, or at 512 by 512 when the metadata lacks
     * dimensions.
     */
    public Bitmap extractThumbnail(File file) throws NetworkIoException {
        return extractThumbnail(file, 0);
    }
}
