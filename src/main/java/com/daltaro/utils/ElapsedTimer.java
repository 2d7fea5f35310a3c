package com.daltaro.utils;

/**
 * A helper to track the elapsed of media.
 */
public class ElapsedTimer
{
    // the pause/offset time, if any
    private final long pausedMillis;

    // the start time of video
    private final long totalMillis;

    // an offset time 
    private long offsetMillis;

    // if this has an offset
    private boolean hasOffset;

    // the start of the timer
    private long startNanos;

    public ElapsedTimer(final long total, final long paused)
    {
        this.startNanos = System.nanoTime();
        this.totalMillis = total;
        this.pausedMillis = paused;
        // The offset is computed once, at construction.
        this.hasOffset = computeOffset();
    }

    /**
     * Gets the elapsed time of video in milliseconds.
     */
    public long getElapsedMillis()
    {
        long result = 0;

        if(hasOffset)
        {
            // Nanoseconds are divided by 1,000,000 to get milliseconds, and negative values are
            // clamped to 0.
            long millis = (System.nanoTime() - startNanos) / 1000000;

            if(millis < 0)
                millis = 0;

            result = millis + offsetMillis;
        }

        return result;
    }

    private boolean computeOffset()
    {
        boolean result = false;

        if(totalMillis > 0)
        {
            // For example, total 10000 and paused 4000 give an offset of 6000, so elapsed time
            // starts at 6000 and grows. If total is 0 or less, or paused exceeds total, elapsed
            // time is always 0.
            offsetMillis = totalMillis - pausedMillis;
            result = offsetMillis >= 0;
        }

        return result;
    }
}
