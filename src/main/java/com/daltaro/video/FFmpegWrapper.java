/*
 * Declares the native calls into the ffmpegwrapper library. The library is loaded once, when this
 * class is first initialised.
 */
package com.daltaro.video;

/**
 * Bridge to the native FFmpeg library: trimming, GIF conversion and thumbnails. Each call returns
 * 0 on success (the thumbnail call returns RGB_565 pixels, or null).
 */
public class FFmpegWrapper {

    static {
        // If the library cannot be loaded, class initialisation fails with an UnsatisfiedLinkError
        // and no native method can be called.
        System.loadLibrary("ffmpegwrapper");
    }

    public native int trimVideo(String inputPath, String outputPath, float start, float duration, boolean crossPlatform);

    public native int videoToGif(String inputPath, String outputPath);

    public native byte[] videoToThumbnail(String path, int width, int height);
}
