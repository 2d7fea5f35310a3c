/*
 * Registers a Model listener for PUSH_NOTIFICATION_RECEIVED and broadcasts a GCM-style push while
 * the app is open, then again after the launcher closes it. Only the first push must reach the
 * listener. The listener stores its argument in received, so the test reads the subject from
 * there.
 */
package com.daltaro.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.daltaro.AppLauncher;
import com.daltaro.AppTestRunner;
import com.daltaro.model.Model;
import com.daltaro.model.PushNotification;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import backend.BackendServer;

/**
 * While the app is open, a push also reaches the model, and through it the screens that listen.
 */
@RunWith(AppTestRunner.class)
public class PushNotificationReceiverTest
{
    private final AppLauncher launcher = new AppLauncher();

    /**
     * An AtomicReference gives the anonymous listener a final holder to write into and the test a
     * value to read.
     */
    private final AtomicReference<PushNotification> received = new AtomicReference<>();

    private final Model.ModelListener screen = new Model.ModelListener()
    {
        @Override
        public void onModelChanged(Model model, Model.Event event, Object arg)
        {
            // The argument is cast to PushNotification, which holds because the listener is
            // registered for the push event only.
            received.set((PushNotification) arg);
        }

        @Override
        public void onModelFailure(Model model, Model.Event event, Throwable t)
        {
        }
    };

    @After
    public void closeApp()
    {
        launcher.close();
        // Model outlives each test, so the listener is removed to keep it from receiving events in
        // later tests.
        Model.getInstance().removeListener(screen);
    }

    @Test
    public void aPushWhileTheAppIsOpenReachesTheModelsListenersAndNoneOnceItIsClosed() throws Exception
    {
        // The app is enabled on the backend before launch, so it opens normally.
        BackendServer.start().setAppDisabled(false);
        Model.getInstance().addListener(screen, Model.Event.PUSH_NOTIFICATION_RECEIVED);
        launcher.start(AppLauncher.launcherIntent());

        deliver("New post");
        assertEquals("New post", received.get().getSubject());

        launcher.close();
        // Reset, so a null afterwards shows that the second push reached no listener.
        received.set(null);
        deliver("Later post");
        assertNull(received.get());
    }

    private void deliver(String subject)
    {
        Application app = RuntimeEnvironment.getApplication();
        // The sender is GCM, which holds the permission to send pushes.
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName())
                .setPackage(app.getPackageName())
                .putExtra("subject", subject)
                .putExtra("body", "body"));
        // The broadcast is dispatched on the main looper, so idling it runs the receiver before
        // the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
