/*
 * Follows a push from broadcast to shown notification. deliver sends a GCM-style intent and runs
 * the main looper, so the receiver starts GcmIntentService, then builds that service and calls
 * onHandleIntent itself with the started intent. A first push yields notification 1 with title,
 * text, picture and a SplashPage tap intent. A second push replaces it with a count summary. The
 * delete intent clears the stored subjects in UserPreferences, and a push carrying lp_version
 * yields no notification.
 */
package com.daltaro.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.creator.unicornisland.R;
import com.daltaro.AppTestRunner;
import com.daltaro.UserPreferences;
import com.daltaro.activities.SplashPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/**
 * A push as GCM delivers it: the manifest's receiver hands it to GcmIntentService, which shows one notification.
 */
@RunWith(AppTestRunner.class)
public class GcmPushTest
{
    private final Application app = RuntimeEnvironment.getApplication();

    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void pushesCollapseIntoOneNotificationThatOpensTheSplashPageAndDismissingItClearsTheSubjects() throws Exception
    {
        BackendServer.start();
        // Subjects stored by earlier runs are cleared, so the second push counts to exactly 2.
        UserPreferences.getInstance().clearNotifications();
        String link = app.getString(R.string.prod_scheme) + "://content/42";

        deliver(push("New post", "Look at this", link)
                .putExtra("media_preview_image_path", "https://api.backend.example/api/media/background.png"));
        // Both pushes are read under notification id 1, which is why the second replaces the first
        // and the size stays 1.
        Notification first = shadowOf(notifications).getNotification(1);
        assertEquals("New post", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Look at this", first.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(first.extras.get(Notification.EXTRA_PICTURE));
        Intent tap = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(SplashPage.class.getName(), tap.getComponent().getClassName());
        assertEquals(Uri.parse(link), tap.getData());
        // The expected value comes from push(), which prefixes n- to the subject.
        assertEquals("n-New post", tap.getStringExtra("notification_id"));

        deliver(push("New follower", "Ann follows you", app.getString(R.string.prod_scheme) + "://profile/7"));
        assertEquals(1, shadowOf(notifications).size());
        Notification both = shadowOf(notifications).getNotification(1);
        // The title is the count string formatted with 2, one per stored subject.
        assertEquals(app.getString(R.string.notification_message_count, "2"), both.extras.getString(Notification.EXTRA_TITLE));
        String text = both.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(text, text.contains("New post") && text.contains("New follower"));
        // With two subjects, the tap opens the notification link instead of either push's own
        // link.
        assertEquals(Uri.parse(app.getString(R.string.prod_scheme) + "://notification"),
                shadowOf(both.contentIntent).getSavedIntent().getData());

        both.deleteIntent.send();
        // The delete broadcast is handled on the main looper, so the looper is idled before
        // preferences are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(UserPreferences.getInstance().getNotifications().isEmpty());

        // Leanplum's own pushes are left to Leanplum.
        notifications.cancelAll();
        deliver(push("Leanplum", "campaign", link).putExtra("lp_version", "1"));
        assertEquals(0, shadowOf(notifications).size());
    }

    private Intent push(String subject, String body, String deepLink)
    {
        // Action, category and package match what GCM sends to this app, so the manifest receiver
        // picks up the broadcast.
        return new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName())
                .setPackage(app.getPackageName())
                .putExtra("subject", subject)
                .putExtra("body", body)
                .putExtra("deeplink", deepLink)
                .putExtra("notification_id", "n-" + subject);
    }

    /**
     * Broadcasts the push as GCM does and runs the service the receiver starts with the intent it was given.
     */
    private void deliver(Intent push)
    {
        // Cleared so that getNextStartedService returns the service started by this broadcast.
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(push);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // The service is built with the started intent and handled directly, so its work runs
        // synchronously within the test.
        GcmIntentService service = Robolectric.buildService(GcmIntentService.class, started).create().get();
        service.onHandleIntent(started);
    }
}
