/*
 * Opens FullScreenVideoActivity against BackendServer with a Tracking whose view_progress template
 * holds percent and time placeholders. Time moves only by hand, on two clocks: the main looper's,
 * which the player's position follows, and the TestScheduler installed as RxJava's computation
 * scheduler for the progress checks. open builds the launch Intent and gives the TextureView a
 * surface; openReady then waits for the spinner to go. The pings are read back from the backend's
 * tracked requests. tearDown destroys the activity before closing the launcher and resetting
 * RxJava.
 */
package com.daltaro.fullscreen.video;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.creator.unicornisland.R;
import com.daltaro.AppLauncher;
import com.daltaro.model.Tracking;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.daltaro.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/**
 * Full-screen playback of the backend stand-in's 16 second clip, driven through the screen's
 * controls. Robolectric draws no TextureView, so the test hands the view the surface the display
 * would give it. The player's position follows the main looper's clock, which the test moves; the
 * presenter's five-second progress checks run on a test scheduler.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FullScreenVideoActivityTest
{
    private static final String HOST = "https://api.backend.example";
    private static final String CLIP = HOST + "/api/media/clip.mp4";
    /**
     * WAIT is the limit, in milliseconds, for every waitFor in these tests.
     */
    private static final long WAIT = 15000;

    /**
     * Time passes on this scheduler only through advanceTimeBy, so each progress check runs
     * exactly when a test says.
     */
    private final TestScheduler progressChecks = new TestScheduler();
    private final AppLauncher launcher = new AppLauncher();
    private BackendServer backend;
    /**
     * Set by open; it stays null if a test never opened the screen, which tearDown checks for.
     */
    private ActivityController<FullScreenVideoActivity> controller;

    @Before
    public void setUp() throws Exception
    {
        backend = BackendServer.start();
        // This is installed before any activity starts, so the presenter's checks are scheduled on
        // progressChecks.
        RxJavaPlugins.setComputationSchedulerHandler(scheduler -> progressChecks);
    }

    @After
    public void tearDown()
    {
        if (controller != null)
        {
            // The activity is taken down in lifecycle order: pause, stop, then destroy.
            controller.pause().stop().destroy();
        }
        // Finishes the requests still in progress (the session's end, sent as the player stops).
        launcher.close();
        // Resets the handler so later tests get the normal computation scheduler back.
        RxJavaPlugins.reset();
    }

    @Test
    public void aPlayingVideoMovesOnAndSendsItsQuarterPings() throws Exception
    {
        openReady();

        // At 5, 9 and 13 seconds of 16 the checks find a quarter, a half and three quarters played.
        for (long playMillis : new long[] {5000, 4000, 4000})
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(playMillis));
            progressChecks.advanceTimeBy(5, TimeUnit.SECONDS);
        }
        launcher.waitFor(() -> pingTime("0") >= 0 && pingTime("25") >= 0 && pingTime("50") >= 0 && pingTime("75") >= 0, WAIT);
        // The start ping carries position 0 exactly.
        assertEquals(0, pingTime("0"));
        // The pings carry the position the check found (the clock may run a frame further).
        assertEquals(5000, pingTime("25"), 100);
        assertEquals(9000, pingTime("50"), 100);
        assertEquals(13000, pingTime("75"), 100);
    }

    /**
     * The position sent with the stand-in's first view-progress ping for that percentage, or -1.
     */
    private long pingTime(String percent)
    {
        // The prefix is the view_progress template with its placeholders filled; what follows it
        // is the position in milliseconds.
        String prefix = "/api/tracking/view?percent=" + percent + "&time=";
        for (String request : backend.trackedRequests())
        {
            if (request.startsWith(prefix))
            {
                // Only the first request for a percentage counts.
                return Long.parseLong(request.substring(prefix.length()));
            }
        }
        return -1;
    }

    @Test
    public void thePauseButtonHoldsThePosition() throws Exception
    {
        ViewGroup controls = openReady().findViewById(R.id.video_controls);
        TextView currentTime = controls.findViewById(R.id.current_time);

        // After 2.1 s of play the display reads 0:02, and the total shows the 16 s length.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("0:02", currentTime.getText().toString());
        assertEquals("0:16", ((TextView) controls.findViewById(R.id.total_time)).getText().toString());

        controls.findViewById(R.id.play_or_pause).performClick();
        // 1.5 s more of looper time must leave the display at 0:02 while paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals("0:02", currentTime.getText().toString());
    }

    @Test
    public void draggingTheSeekBarMovesThePlayback() throws Exception
    {
        ViewGroup controls = openReady().findViewById(R.id.video_controls);
        TextView currentTime = controls.findViewById(R.id.current_time);
        SeekBar seekBar = controls.findViewById(R.id.progress_bar);

        // The user drags the bar to three quarters: 12 of 16 seconds; playback goes on from there.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        seekBar.setProgress(750);
        // fromUser is true, as it would be for a finger drag, and the progress is set first so
        // both agree.
        drag.onProgressChanged(seekBar, 750, true);
        drag.onStopTrackingTouch(seekBar);
        assertEquals("0:12", currentTime.getText().toString());
        // 1.1 s later the display reads 0:13, so playback went on from the new position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("0:13", currentTime.getText().toString());
    }

    @Test
    public void aVideoThatFailsToLoadShowsThePlayersError() throws Exception
    {
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // System.err is captured with autoflush, so the player's logged 404 reaches the buffer the
        // wait reads; the finally block restores it.
        System.setErr(new PrintStream(log, true));
        try
        {
            FullScreenVideoActivity activity = open(HOST + "/api/media/missing.mp4");
            launcher.waitFor(() -> log.toString().contains("Response code: 404"), WAIT);
            // The activity-level lookup returns the spinner, as in openReady, and the spinner
            // stays visible when loading fails.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.progress_bar).getVisibility());
        }
        finally
        {
            System.setErr(err);
        }
    }

    /**
     * Opens the clip and waits until the player is ready (the spinner goes); it plays from then on.
     */
    private FullScreenVideoActivity openReady() throws Exception
    {
        FullScreenVideoActivity activity = open(CLIP);
        View spinner = activity.findViewById(R.id.progress_bar);
        // The player counts as ready once the spinner is GONE.
        launcher.waitFor(() -> spinner.getVisibility() == View.GONE, WAIT);
        return activity;
    }

    /**
     * Opens the screen as FullScreenLauncher does and gives its video view a surface.
     */
    private FullScreenVideoActivity open(String videoUrl) throws Exception
    {
        // Jackson builds the Tracking extra from JSON holding only the view_progress template,
        // with unknown properties ignored.
        Tracking tracking = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .readValue("{\"view_progress\":[\"" + HOST + "/api/tracking/view?percent=%%PERCENTAGE%%&time=%%VIEW_TIME%%\"]}",
                        Tracking.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenVideoActivity.class)
                .putExtra(FullScreenVideoActivity.EXTRA_URL, videoUrl)
                .putExtra(FullScreenVideoActivity.EXTRA_CONTENT_ID, "content-1")
                .putExtra(FullScreenVideoActivity.EXTRA_TRACKING, tracking)
                .putExtra(FullScreenVideoActivity.EXTRA_VIDEO_LENGTH, 16L)
                .putExtra(FullScreenVideoActivity.EXTRA_WIDTH, 640)
                .putExtra(FullScreenVideoActivity.EXTRA_HEIGHT, 360);
        // setup takes the activity through create up to resumed and visible.
        controller = Robolectric.buildActivity(FullScreenVideoActivity.class, intent).setup();
        FullScreenVideoActivity activity = controller.get();
        TextureView video = activity.findViewById(R.id.video_container);
        // The surface is given in portrait, 360 by 640, to match the screen qualifier, while the
        // clip is 640 by 360.
        video.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 360, 640);
        return activity;
    }
}
