/*
 * Drives one upload's notification through its states under a single tag. showUploadProgress posts
 * an indeterminate progress notice. An UploadNotifier built for the same tag and media then
 * replaces it on failure, and again on success. Each notice is read back from Robolectric's
 * NotificationManager shadow by tag and id, and each tap intent is unpacked to check that it
 * targets SplashPage with the upload extras.
 */
package com.daltaro.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.creator.unicornisland.R;
import com.daltaro.AppTestRunner;
import com.daltaro.activities.SplashPage;
import com.daltaro.api.callback.UploadNotifier;
import com.daltaro.model.MediaUpload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Upload notices: progress, then failure (whose tap brings the upload back to SplashPage for a retry) or success.
 */
@RunWith(AppTestRunner.class)
public class UploadNotifierTest
{
    @Test
    public void progressIsReplacedByAFailureOrSuccessNoticeWhoseTapOpensTheSplashPageWithTheUpload()
    {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        MediaUpload media = new MediaUpload();
        media.setName("My clip");

        UploadNotifier.showUploadProgress(app, "upload-1", "My clip", manager);
        // Every notice of this upload uses tag "upload-1" and id 9001, so each later post replaces
        // the previous notice rather than adding one.
        Notification progress = shadowOf(manager).getNotification("upload-1", 9001);
        assertEquals(app.getString(R.string.publish_uploading_title_caption, "My clip"),
                progress.extras.getString(Notification.EXTRA_TITLE));
        assertTrue(progress.extras.getBoolean(Notification.EXTRA_PROGRESS_INDETERMINATE));

        UploadNotifier notifier = new UploadNotifier("upload-1", media);
        // Any failure is enough here; ErrorCode.DEFAULT only triggers the failure path.
        notifier.onFailure(new ApiException(ErrorCode.DEFAULT));
        Notification failed = shadowOf(manager).getNotification("upload-1", 9001);
        assertEquals(app.getString(R.string.publish_uploading_failed_title), failed.extras.getString(Notification.EXTRA_TITLE));
        Intent retry = shadowOf(failed.contentIntent).getSavedIntent();
        assertEquals(SplashPage.class.getName(), retry.getComponent().getClassName());
        // A false uploadResult marks the failure. The tag and the serialized MediaUpload travel
        // with it, so the page opened by the tap has what a retry needs.
        assertFalse(retry.getBooleanExtra("uploadResult", true));
        assertEquals("upload-1", retry.getStringExtra("uploadTagName"));
        assertEquals("My clip", ((MediaUpload) retry.getSerializableExtra("uploadMedia")).getName());

        notifier.onSuccess("post-1");
        Notification done = shadowOf(manager).getNotification("upload-1", 9001);
        assertEquals(app.getString(R.string.publish_uploading_complete_title), done.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(done.contentIntent).getSavedIntent();
        assertEquals(SplashPage.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("uploadResult", false));
        // One notice remains after three posts, which shows each post replaced the one before it.
        assertEquals(1, shadowOf(manager).size());
    }
}
