/*
 * Checks that VideoDownloader first hands back the remote address and starts a download, and
 * afterwards returns the path of the cached file. The test runs with FetchingDownloadManager, so
 * the download really runs and ends with an ACTION_DOWNLOAD_COMPLETE broadcast. A receiver
 * collects the ids of completed downloads. The test polls until an id arrives, compares the cached
 * bytes with the media file under stubs/backend, and finally clears the cache.
 */
package com.daltaro.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.daltaro.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;

/**
 * A remote video is fetched into the cache once, then played from there.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = FetchingDownloadManager.class)
public class VideoDownloaderTest
{
    private static final String CLIP = "https://api.backend.example/api/media/clip.mp4";

    @Test
    public void aVideoIsFetchedFromTheBackendAndThenPlayedFromTheCache() throws Exception
    {
        BackendServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // The receiver adds ids on the main looper while the loop below reads the list, which is
        // why a copy-on-write list is used.
        List<Long> completed = new CopyOnWriteArrayList<>();
        app.registerReceiver(new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                completed.add(intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1));
            }
        }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

        VideoDownloader downloader = new VideoDownloader(app);
        // Until the file is cached the video streams from its address.
        assertEquals(CLIP, downloader.resolveUrl(CLIP, "content-1", false));
        // Polls for up to 15 s. Each pass idles the main looper, which runs the posted status
        // change and broadcast, then sleeps 20 ms while the fetch thread works.
        long end = System.currentTimeMillis() + 15000;
        while (completed.isEmpty() && System.currentTimeMillis() < end)
        {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Exactly one completion means the first resolveUrl enqueued a single download.
        assertEquals(1, completed.size());

        // The same id now resolves to the cache file's absolute path instead of the address.
        String cached = downloader.resolveUrl(CLIP, "content-1", false);
        assertEquals(VideoDownloader.getCacheFile("content-1", app).getAbsolutePath(), cached);
        // The cached bytes must equal the backend's source file byte for byte.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/backend/media/clip.mp4")),
                Files.readAllBytes(Paths.get(cached)));

        // A download that may leave the device goes when the cache is cleared.
        VideoDownloader.clearCache();
        assertFalse(new File(cached).exists());
    }
}
