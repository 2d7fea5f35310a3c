/*
 * Reports how far a video has been watched to a list of tracking URLs. startTracking starts an
 * RxJava timer that hands this helper to the callback on the main thread every five seconds, and
 * stopTracking disposes that timer. checkTracking turns a view time into a fraction of the video
 * length and sends the quarter and half pings once each, guarded by flags. It sends the
 * three-quarter ping and stops the timer once the fraction passes 0.75.
 */
package com.daltaro.net;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class VideoProgressTrackingHelper
{
    public static final String NONE = "0";
    public static final String ONE_QUARTER = "25";
    public static final String ONE_HALF = "50";
    public static final String THREE_QUARTER = "75";
    public static final String COMPLETE = "100";

    @Retention(RetentionPolicy.SOURCE)
    public @interface PercentageViewed {}

    /**
     * Delay in milliseconds. Observable.interval first emits after one full interval, so the first
     * check comes five seconds after startTracking.
     */
    private static final int TRACKING_TIME_INTERVAL = 5000;

    Disposable disposable;

    VideoTrackingCallback trackingCallback;

    private List<String> viewProgressTracking;

    private String currentRoomId;
    private float videoLength;
    /**
     * Each flag is set when its ping is sent, so the 25 and 50 marks fire once. The 50 branch also
     * sets the 25 flag, so a jump straight past half skips the quarter ping.
     */
    private boolean is25PercentDone;
    private boolean is50PercentDone;

    public interface VideoTrackingCallback
    {
        void onVideoProgressCheck(VideoProgressTrackingHelper tracker);
    }

    public VideoProgressTrackingHelper(String roomId, long videoLength, List<String> viewProgressTracking)
    {
        this.currentRoomId = roomId;
        this.videoLength = videoLength;
        this.viewProgressTracking = viewProgressTracking;
    }

    public void startTracking(VideoTrackingCallback trackingCallback)
    {
        // Disposing any earlier timer first means a second call does not leave two timers driving
        // the callback.
        if (disposable != null)
        {
            disposable.dispose();
        }

        this.trackingCallback = trackingCallback;

        disposable =
            Observable.interval(TRACKING_TIME_INTERVAL, TimeUnit.MILLISECONDS).observeOn(
                AndroidSchedulers.mainThread()).subscribe(
                new DisposableListener(this));
    }

    public void stopTracking()
    {
        if (disposable != null)
        {
            disposable.dispose();
        }
    }

    private void trackVideo()
    {
        trackingCallback.onVideoProgressCheck(this);
    }

    /**
     * Holds the helper only weakly, so the running interval does not keep it reachable. Once the
     * helper is collected, each tick does nothing.
     */
    static class DisposableListener implements Consumer<Long>
    {
        private WeakReference<VideoProgressTrackingHelper> trackerWeakReference;

        DisposableListener(VideoProgressTrackingHelper videoProgressTrackingHelper)
        {
            trackerWeakReference = new WeakReference<>(videoProgressTrackingHelper);
        }

        @Override
        public void accept(Long timeInterval) throws Exception
        {
            VideoProgressTrackingHelper tracker = trackerWeakReference.get();
            if (tracker != null)
            {
                tracker.trackVideo();
            }
        }
    }

    /**
     * Checks the current view time of the video and determines whether or not tracking pings
     * need to be fired.
     * @param timeSinceViewed The time since the video was viewed
     */
    public void checkTracking(long timeSinceViewed)
    {
        // A zero length would make the fraction below infinite or NaN, so nothing is sent.
        if (videoLength == 0)
        {
            return;
        }

        // A long divided by a float gives a float fraction. With a length of 200 and 110 viewed,
        // this is 0.55, which sends the 50 ping unless it was already sent.
        float percentage = timeSinceViewed / videoLength;

        // This branch has no flag; stopping the timer is what ends the periodic checks that reach
        // it.
        if (percentage > 0.75)
        {
            sendVideoProgressTrackingPing(THREE_QUARTER, timeSinceViewed);
            stopTracking();
        }
        else if (percentage > 0.5 && !is50PercentDone)
        {
            is50PercentDone = true;
            is25PercentDone = true;
            sendVideoProgressTrackingPing(ONE_HALF, timeSinceViewed);
        }
        else if (percentage > 0.25 && !is25PercentDone)
        {
            is25PercentDone = true;
            sendVideoProgressTrackingPing(ONE_QUARTER, timeSinceViewed);
        }
    }

    /**
     * Fire a video tracking ping for COMPLETE (100) or NONE (0)
     * @param percentageViewed Can only be NONE, or COMPLETE
     */
    public void sendVideoProgressTrackingPing(@VideoProgressTrackingHelper.PercentageViewed String percentageViewed)
    {
        // Values other than NONE and COMPLETE match no case and send nothing. COMPLETE reports the
        // whole length, truncated to a long, as the view time.
        switch (percentageViewed)
        {
            case NONE:
                sendVideoProgressTrackingPing(percentageViewed, 0);
                break;
            case COMPLETE:
                sendVideoProgressTrackingPing(percentageViewed, (long) videoLength);
                break;
        }
    }

    /**
     * Sends a video progress tracking ping to the configured tracking urls.
     * @param percentageViewed The percentage of the video that was viewed
     * @param viewTime The time the video has been viewed
     */
    void sendVideoProgressTrackingPing(@VideoProgressTrackingHelper.PercentageViewed String percentageViewed, long
        viewTime)
    {
        // Pairs the room, percentage, view time and length placeholders with their values and
        // prepares the URLs from the tracking list. The length is a float, so 200 is written as
        // 200.0.
        Requests.sendTrackingPing(
            (new TrackingBuilder().addTrackingMacro(
                "%%ROOM_ID%%",
                currentRoomId)
                .addTrackingMacro("%%PERCENTAGE%%", percentageViewed)
                .addTrackingMacro("%%VIEW_TIME%%", String.valueOf(viewTime))
                .addTrackingMacro("%%VIDEO_LENGTH%%", String.valueOf(videoLength))
                .prepareTrackingUrls(viewProgressTracking)));
    }
}
