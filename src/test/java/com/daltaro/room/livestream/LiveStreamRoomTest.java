/*
 * Drives the live stream room end to end against BackendServer. Each test builds its start intent
 * with roomIntent, which takes the live stream room from the template menu. It then polls with
 * launcher.waitFor until the room's views and the backend's chat room reach the expected state.
 * Setup starts the backend, logs out, waits for the INIT event after loading the template, and
 * signs up two accounts: the first can speak from the backend side and the second holds the
 * session. Server state is read only through backend queries such as chatMembers and chatReceived.
 */
package com.daltaro.room.livestream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.creator.unicornisland.R;
import com.daltaro.AppLauncher;
import com.daltaro.ModelLatch;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Model;
import com.daltaro.model.TemplateDataLoadingHelper;
import com.daltaro.model.WindowGroup;
import com.daltaro.model.WindowSection;
import com.daltaro.model.room.LiveStreamRoom;
import com.daltaro.model.room.Room;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.daltaro.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import backend.BackendServer;

/**
 * The live stream room (LiveStreamWrapperActivity and its LiveStreamFragment) against the backend
 * stand-in: the video session stand-in's stream, live chat and hearts over the chat web socket.
 */
@RunWith(AppTestRunner.class)
public class LiveStreamRoomTest
{
    /**
     * Must equal the id of the live stream room in the template data; roomIntent asserts this
     * before any room is started.
     */
    private static final String ROOM_ID = "live";
    /**
     * Upper bound in milliseconds passed to every launcher wait in this class.
     */
    private static final long WAIT_MILLIS = 20000;

    private final AppLauncher launcher = new AppLauncher();
    /**
     * Started fresh before each test; the tests read its chat members, received frames and tracked
     * requests.
     */
    private BackendServer backend;

    @Before
    public void logIn() throws Exception
    {
        backend = BackendServer.start();
        Model model = Model.getInstance();
        // Clears any login left by an earlier test, so the sign-ups below begin without a session.
        model.setUserLogin(null);
        // The latch is armed before loading starts, so an INIT event fired during
        // loadRemoteInitData is not missed.
        ModelLatch templateLoaded = new ModelLatch(Model.Event.INIT);
        TemplateDataLoadingHelper.loadRemoteInitData();
        launcher.await(templateLoaded, WAIT_MILLIS);
        // Another fan first, then the one using the app.
        ModelLatch.signUp(launcher, "other.fan@example.com", "Other fan");
        ModelLatch.signUp(launcher, "live.fan@example.com", "Live fan");
        // Confirms the last sign-up left a session; the chat test below reads that user's id for
        // the expected frame.
        assertTrue(model.isLoggedIn());
    }

    @After
    public void closeApp()
    {
        launcher.close();
        // Model is a shared singleton, so the login is reset here to keep state from leaking into
        // the next test.
        Model.getInstance().setUserLogin(null);
    }

    @Test
    public void showsTheStreamAndTheLiveChatAndSendsHeartsOthersSee() throws Exception
    {
        Activity room = launcher.start(roomIntent());

        // The video session stand-in's stream shows in the room; the chat socket joins the room.
        ViewGroup videoContainer = (ViewGroup) room.findViewById(R.id.live_stream_container);
        // Both conditions are polled together: the stream view attached as the single child of the
        // container, and exactly one socket member, the app itself.
        launcher.waitFor(() -> videoContainer.getChildCount() == 1 && backend.chatMembers(ROOM_ID) == 1, WAIT_MILLIS);

        backend.chatInRoom("other.fan@example.com", ROOM_ID, "Hello from the front row");
        launcher.waitFor(() -> AppLauncher.findText(room.getWindow().getDecorView(), "Hello from the front row") != null, WAIT_MILLIS);

        // Others' hearts float up; a tap sends one heart, counted, to the others.
        LiveStreamFanHeartView hearts = (LiveStreamFanHeartView) room.findViewById(R.id.fan_heart_view);
        // Zero before any heart arrives gives a baseline, so a positive value later shows that the
        // backend's hearts reached the view.
        assertEquals(0, hearts.getHeartMaxVerticalDistance());
        backend.heartsInRoom(ROOM_ID, 3);
        launcher.waitFor(() -> hearts.getHeartMaxVerticalDistance() > 0, WAIT_MILLIS);
        room.findViewById(R.id.heart_reaction).performClick();
        // The tap must produce a frame on the room's socket whose text contains REACTION 1.
        launcher.waitFor(() -> backend.chatReceived(ROOM_ID).contains("REACTION 1"), WAIT_MILLIS);

        // A comment goes out over the socket and shows at once.
        room.findViewById(R.id.composer_cover).performClick();
        // The composer is a dialog opened by the cover tap, so it is taken from the latest dialog
        // shown rather than from the activity's views.
        Dialog composer = ShadowDialog.getLatestDialog();
        ((EditText) composer.findViewById(R.id.comment_text)).setText("What a show");
        // Only an Enter key-down is dispatched to submit the comment; no send button is pressed.
        composer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Read from the session, so the expected frame carries the logged-in user's id.
        String userId = Model.getInstance().getUserLogin().getId();
        launcher.waitFor(() -> backend.chatReceived(ROOM_ID).contains("CHAT " + userId + " What a show"), WAIT_MILLIS);
        // Besides reaching the backend, the comment must appear in the room's own window.
        launcher.waitFor(() -> AppLauncher.findText(room.getWindow().getDecorView(), "What a show") != null, WAIT_MILLIS);
    }

    @Test
    public void turningALandscapeStreamOpensTheLandscapeRoom() throws Exception
    {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Application.SENSOR_SERVICE);
        // Registered before the room starts, so the getDefaultSensor lookup in turn, and any
        // listener added at start, can find a rotation vector sensor.
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        Activity room = launcher.start(roomIntent());
        ViewGroup videoContainer = (ViewGroup) room.findViewById(R.id.live_stream_container);
        // Waits for the stream view, so the turn happens while a stream is showing.
        launcher.waitFor(() -> videoContainer.getChildCount() == 1, WAIT_MILLIS);

        // The phone held upright, then turned on its side, while the stream is wider than tall.
        turn(sensors, new float[] {0.70710677f, 0f, 0f, 0.70710677f});
        turn(sensors, new float[] {0.5f, 0.5f, -0.5f, 0.5f});

        // The landscape room is a new start of LiveStreamWrapperActivity, so the recorded start
        // intent is checked rather than the current activity.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(LiveStreamWrapperActivity.class.getName(), started.getComponent().getClassName());
        // The default 0 is ORIENTATION_UNDEFINED, so a missing extra fails this check.
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, started.getIntExtra("screen_orientation", 0));
        // The room travels as a Serializable inside a Bundle stored under ROOM_KEY, the same
        // nesting that roomIntent builds.
        LiveStreamRoom passed = (LiveStreamRoom) started.getBundleExtra(LiveStreamFragment.ROOM_KEY)
                .getSerializable(LiveStreamFragment.ROOM_KEY);
        assertEquals(ROOM_ID, passed.getId());
    }

    @Test
    public void aSocketErrorWithAClosingCodeClosesTheSocketAndShowsTheError() throws Exception
    {
        Activity room = launcher.start(roomIntent());
        // Waits for the join, so the close below hits a live socket.
        launcher.waitFor(() -> backend.chatMembers(ROOM_ID) == 1, WAIT_MILLIS);
        View errorView = room.findViewById(R.id.connection_progress_view);
        // Before any error the connection progress view is hidden.
        assertEquals(View.GONE, errorView.getVisibility());

        backend.closeChatRoom(ROOM_ID, 10, "Not authorized");

        launcher.waitFor(() -> room.findViewById(R.id.reconnect_progress_bar_container).getVisibility() == View.VISIBLE, WAIT_MILLIS);
        // At the moment the reconnect view shows, the backend room has no socket members.
        assertEquals(0, backend.chatMembers(ROOM_ID));
        // The server's code 10 is reported as app error 70.
        launcher.waitFor(() -> backend.trackedRequests().toString().contains("/api/tracking/app_error?type=70&"), WAIT_MILLIS);
    }

    /**
     * Looks up the sensor on each call and delivers one event carrying the given vector to every
     * registered listener.
     */
    private static void turn(SensorManager sensors, float[] rotationVector)
    {
        Sensor rotation = sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, rotationVector).build());
    }

    private static Intent roomIntent()
    {
        // Scans every window of every menu section; the last live stream destination found wins.
        // If there is none, room stays null and the assert below throws a NullPointerException.
        LiveStreamRoom room = null;
        for (WindowSection section : ComponentFacade.getWindowMenu())
        {
            for (WindowGroup group : section.getWindowGroups())
            {
                Room destination = group.getActiveWindow().getDestination();
                if (destination instanceof LiveStreamRoom)
                {
                    room = (LiveStreamRoom) destination;
                }
            }
        }
        assertEquals(ROOM_ID, room.getId());
        Bundle arguments = new Bundle();
        arguments.putSerializable(LiveStreamFragment.ROOM_KEY, room);
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), LiveStreamWrapperActivity.class.getName());
        // The Bundle itself is the extra under ROOM_KEY, so the activity reads a Bundle whose
        // entry of the same key holds the room.
        intent.putExtra(LiveStreamFragment.ROOM_KEY, arguments);
        return intent;
    }
}
