/*
 * Replaces Robolectric's DownloadManager shadow so that enqueue really downloads. The request is
 * recorded by the parent shadow, then a daemon thread copies the URI over HTTP into a ".part" file
 * and renames it to the destination. Back on the main looper, the request's status becomes
 * successful or failed and ACTION_DOWNLOAD_COMPLETE is broadcast with the id. Completion is only
 * seen by a test that lets the main looper run.
 */
package com.daltaro.video;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Android's download service, which Robolectric leaves out (its own shadow only records the
 * request): enqueue fetches the request's URI into its destination file on a thread of its own, marks
 * the request successful or failed, and then sends ACTION_DOWNLOAD_COMPLETE with the download's id,
 * as the device's download provider does. Use with @Config(shadows = FetchingDownloadManager.class).
 */
@Implements(DownloadManager.class)
public class FetchingDownloadManager extends ShadowDownloadManager
{
    @Implementation
    @Override
    protected long enqueue(DownloadManager.Request request)
    {
        // The parent shadow records the request and assigns the id that the completion broadcast
        // later carries.
        final long id = super.enqueue(request);
        final ShadowRequest shadowRequest = Shadow.extract(request);
        final Uri source = shadowRequest.getUri();
        final Uri destination = shadowRequest.getDestination();
        final Context context = RuntimeEnvironment.getApplication();
        // The request reads as running from the moment enqueue returns until the posted result is
        // handled.
        shadowRequest.setStatus(DownloadManager.STATUS_RUNNING);
        Thread fetcher = new Thread(() -> {
            // The destination is a file Uri; only its path is used.
            boolean ok = fetch(source, new File(destination.getPath()));
            // Status and broadcast are posted to the main looper, so receivers run on the main
            // thread and only when the test idles that looper.
            new Handler(Looper.getMainLooper()).post(() -> {
                shadowRequest.setStatus(ok ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
                context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                        .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            });
        }, "DownloadManager:" + id);
        // As a daemon thread, a stalled fetch does not keep the JVM alive after the tests.
        fetcher.setDaemon(true);
        fetcher.start();
        return id;
    }

    private static boolean fetch(Uri source, File destination)
    {
        File partial = new File(destination.getPath() + ".part");
        try
        {
            HttpURLConnection connection = (HttpURLConnection) new URL(source.toString()).openConnection();
            // Only 2xx codes pass: for example 404 / 100 is 4, so that download fails and no file
            // is written.
            if (connection.getResponseCode() / 100 != 2)
            {
                connection.disconnect();
                return false;
            }
            destination.getParentFile().mkdirs();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial))
            {
                byte[] buffer = new byte[16 * 1024];
                int count;
                // The loop stops when read returns -1 at end of stream.
                while ((count = in.read(buffer)) > 0)
                {
                    out.write(buffer, 0, count);
                }
            }
            // The file appears under its own name only when it is whole.
            return partial.renameTo(destination);
        }
        catch (Exception e)
        {
            // The partial file is removed on any error, and the destination is never created in
            // that case.
            partial.delete();
            return false;
        }
    }
}
