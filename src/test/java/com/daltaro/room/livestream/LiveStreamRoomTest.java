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
import android.widget.TextView;

import com.creator.unicornisland.R;
import com.daltaro.AppLauncher;
import com.daltaro.model.ComponentFacade;
import com.daltaro.model.Model;
import com.daltaro.model.TemplateDataLoadingHelper;
import com.daltaro.model.WindowGroup;
import com.daltaro.model.WindowSection;
import com.daltaro.model.festival.User;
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

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import backend.BackendServer;

/**
 * The live stream room (LiveStreamWrapperActivity and its LiveStreamFragment) against the backend
 * stand-in: the video session stand-in's stream, live chat and hearts over the chat web socket.
 */
@RunWith(AppTestRunner.class)
public class LiveStreamRoomTest
{
    private static final String ROOM_ID = "live";
    private static final long WAIT_MILLIS = 20000;

    private final AppLauncher launcher = new AppLauncher();
    private BackendServer backend;

    @Before
    public void logIn() throws Exception
    {
        backend = BackendServer.start();
        Model model = Model.getInstance();
        model.setUserLogin(null);
        CountDownLatch templateLoaded = new CountDownLatch(1);
        model.addListener(new Latch(templateLoaded), Model.Event.INIT);
        TemplateDataLoadingHelper.loadRemoteInitData();
        await(templateLoaded);
        // Another fan first, then the one using the app.
        register("other.fan@example.com", "secret1");
        register("live.fan@example.com", "secret1");
        assertTrue(model.isLoggedIn());
    }

    @After
    public void closeApp()
    {
        launcher.close();
        Model.getInstance().setUserLogin(null);
    }

    @Test
    public void showsTheStreamAndTheLiveChatAndSendsHeartsOthersSee() throws Exception
    {
        Activity room = launcher.start(roomIntent());

        // The video session stand-in's stream shows in the room; the chat socket joins the room.
        ViewGroup videoContainer = (ViewGroup) room.findViewById(R.id.live_stream_container);
        waitFor(() -> videoContainer.getChildCount() == 1 && backend.chatMembers(ROOM_ID) == 1);

        backend.chatInRoom("other.fan@example.com", ROOM_ID, "Hello from the front row");
        waitFor(() -> findText(room.getWindow().getDecorView(), "Hello from the front row") != null);

        // Others' hearts float up; a tap sends one heart, counted, to the others.
        LiveStreamFanHeartView hearts = (LiveStreamFanHeartView) room.findViewById(R.id.fan_heart_view);
        assertEquals(0, hearts.getHeartMaxVerticalDistance());
        backend.heartsInRoom(ROOM_ID, 3);
        waitFor(() -> hearts.getHeartMaxVerticalDistance() > 0);
        room.findViewById(R.id.heart_reaction).performClick();
        waitFor(() -> backend.chatReceived(ROOM_ID).contains("REACTION 1"));

        // A comment goes out over the socket and shows at once.
        room.findViewById(R.id.composer_cover).performClick();
        Dialog composer = ShadowDialog.getLatestDialog();
        ((EditText) composer.findViewById(R.id.comment_text)).setText("What a show");
        composer.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        String userId = Model.getInstance().getUserLogin().getId();
        waitFor(() -> backend.chatReceived(ROOM_ID).contains("CHAT " + userId + " What a show"));
        waitFor(() -> findText(room.getWindow().getDecorView(), "What a show") != null);
    }

    @Test
    public void turningALandscapeStreamOpensTheLandscapeRoom() throws Exception
    {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Application.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        Activity room = launcher.start(roomIntent());
        ViewGroup videoContainer = (ViewGroup) room.findViewById(R.id.live_stream_container);
        waitFor(() -> videoContainer.getChildCount() == 1);

        // The phone held upright, then turned on its side, while the stream is wider than tall.
        turn(sensors, new float[] {0.70710677f, 0f, 0f, 0.70710677f});
        turn(sensors, new float[] {0.5f, 0.5f, -0.5f, 0.5f});

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(LiveStreamWrapperActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, started.getIntExtra("screen_orientation", 0));
        LiveStreamRoom passed = (LiveStreamRoom) started.getBundleExtra(LiveStreamFragment.ROOM_KEY)
                .getSerializable(LiveStreamFragment.ROOM_KEY);
        assertEquals(ROOM_ID, passed.getId());
    }

    @Test
    public void aSocketErrorWithAClosingCodeClosesTheSocketAndShowsTheError() throws Exception
    {
        Activity room = launcher.start(roomIntent());
        waitFor(() -> backend.chatMembers(ROOM_ID) == 1);
        View errorView = room.findViewById(R.id.connection_progress_view);
        assertEquals(View.GONE, errorView.getVisibility());

        backend.closeChatRoom(ROOM_ID, 10, "Not authorized");

        waitFor(() -> room.findViewById(R.id.reconnect_progress_bar_container).getVisibility() == View.VISIBLE);
        assertEquals(0, backend.chatMembers(ROOM_ID));
        // The server's code 10 is reported as app error 70.
        waitFor(() -> backend.trackedRequests().toString().contains("/api/tracking/app_error?type=70&"));
    }

    private static void turn(SensorManager sensors, float[] rotationVector)
    {
        Sensor rotation = sensors.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, rotationVector).build());
    }

    private static Intent roomIntent()
    {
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
        intent.putExtra(LiveStreamFragment.ROOM_KEY, arguments);
        return intent;
    }

    private void register(String email, String password) throws InterruptedException
    {
        Model model = Model.getInstance();
        User user = new User();
        user.setEmail(email);
        user.setPassword(password);
        CountDownLatch loggedIn = new CountDownLatch(1);
        model.addListener(new Latch(loggedIn), Model.Event.LOGIN);
        model.register(user);
        await(loggedIn);
    }

    private void await(CountDownLatch latch) throws InterruptedException
    {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (latch.getCount() > 0 && System.currentTimeMillis() < end)
        {
            launcher.runFor(50);
        }
    }

    private void waitFor(Callable<Boolean> condition) throws Exception
    {
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (!condition.call())
        {
            assertTrue("not within " + WAIT_MILLIS + " ms", System.currentTimeMillis() < end);
            launcher.runFor(50);
        }
    }

    private static TextView findText(View view, String text)
    {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text))
        {
            return (TextView) view;
        }
        if (view instanceof ViewGroup)
        {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
            {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                {
                    return found;
                }
            }
        }
        return null;
    }

    private static final class Latch implements Model.ModelListener
    {
        private final CountDownLatch latch;

        Latch(CountDownLatch latch)
        {
            this.latch = latch;
        }

        @Override
        public void onModelChanged(Model model, Model.Event event, Object arg)
        {
            model.removeListener(this, event);
            latch.countDown();
        }

        @Override
        public void onModelFailure(Model model, Model.Event event, Throwable t)
        {
            model.removeListener(this, event);
            latch.countDown();
        }
    }
}
