/*
 * Caches .mp4 videos in the app's external cache directory through the system DownloadManager,
 * naming each file after an id with an .mp4 suffix. Callers get the local path when a cached file
 * is present, and otherwise the original URL while a download is queued, so playback can stream at
 * once and use the local copy next time. Downloads made with stayOnDevice false are recorded in a
 * static map shared by all instances, and clearCache deletes those files.
 */
package com.daltaro.video;

import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.widget.Toast;

import com.creator.unicornisland.R;
import com.daltaro.AppUtils;
import com.daltaro.model.Asset;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class VideoDownloader {

    private DownloadManager downloadManager;
    private Context context;


    // Cached data
    private static android.support.v4.util.ArrayMap<Long, File> downloadedFiles = new android.support.v4.util.ArrayMap<>();

    public VideoDownloader(Context context) {
      this.context = context;

        // If the system downloads provider is disabled in any of these three ways, downloadManager
        // stays null, and enqueueDownload then only shows a toast.
        int state = this.context.getPackageManager().getApplicationEnabledSetting("com.android.providers.downloads");
        switch (state) {
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED:
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER: {
                break;
            }
            default: {
                downloadManager = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
                break;
            }
        }
    }

    public static void clearCache() {
        // Each removeAt(0) shrinks the map, so the loop ends once every tracked file has been
        // dropped; files already gone are skipped.
        while (!downloadedFiles.isEmpty()) {
            File file = downloadedFiles.removeAt(0);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public String getVideoPath(List<Asset> assets, boolean stayOnDevice) {
        // The cache key is the first asset's id, whichever asset is later downloaded.
        String cacheId = assets.get(0).getId();
        File file = getCacheFile(cacheId, context);

        if (file != null && file.exists()) {
            return file.getAbsolutePath();
        }

        // The highest-bitrate mp4 is downloaded. When no asset is mp4, nothing is queued and the
        // first asset's URL is returned.
        Asset bestVideo = selectBestAsset(assets);
        if (bestVideo == null) {
            return assets.get(0).getData();
        }

        if (file != null) {
            enqueueDownload(bestVideo.getData(), file, stayOnDevice);
        }

        // The first asset's URL is returned even while the best asset downloads, so this call
        // streams and a later call finds the file.
        return assets.get(0).getData();
    }

    public String resolveUrl(String url, String id, boolean stayOnDevice) {
        if (!url.endsWith(".mp4")) {
            return url;
        }

        File file = getCacheFile(id, context);
        if (file == null) {
            return url;
        }

        if (file.exists()) {
            // DownloadManager creates the file before it finishes writing, so a matching entry
            // that has not succeeded means the original URL is streamed instead.
            if (isDownloadUnfinished(file)) {
                return url;
            }
            return file.getAbsolutePath();
        }

        enqueueDownload(url, file, stayOnDevice);

        return url;
    }

    public String downloadToCache(String url, boolean stayOnDevice) throws IOException {
        // A random id gives every call a new file. An empty URL returns that path without queuing
        // anything, and a failed enqueue returns null.
        String id = UUID.randomUUID().toString();
        File file = getCacheFile(id, context);
        if (file == null) {
            return null;
        }

        if (!AppUtils.isEmpty(url)) {
            long requestId = enqueueDownload(url, file, stayOnDevice);
            boolean isQueued = requestId >= 0;
            if (!isQueued) {
                return null;
            }
        }

        return file.getAbsolutePath();
    }

    public static File getCacheFile(String id, Context context) throws NullPointerException {
        File cacheDir = context.getExternalCacheDir();
        // getExternalCacheDir returns null when external storage is unavailable; callers then fall
        // back to the URL or to null.
        if (cacheDir == null) {
            return null;
        }

        return new File(cacheDir.getAbsolutePath(), id + ".mp4");
    }

    private long enqueueDownload(String url, File file, boolean stayOnDevice) {
        // Stays -1 when no DownloadManager is available, which downloadToCache treats as not
        // queued.
        long requestId = -1;

        if (this.downloadManager == null) {
            Toast.makeText(this.context, R.string.please_enable_download_manager, Toast.LENGTH_LONG).show();

            return requestId;
        }

        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // The download runs hidden: no notification, no entry in the Downloads app and no title.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        request.setVisibleInDownloadsUi(false);
        request.setTitle(null);
        // Temporary cache file name
        request.setDestinationUri(Uri.fromFile(file));

        requestId = this.downloadManager.enqueue(request);
        // Only downloads that need not stay on the device are tracked, so clearCache deletes just
        // these.
        if (!stayOnDevice) {
            downloadedFiles.put(requestId, file);
        }

        return requestId;
    }

    private boolean isDownloadUnfinished(File file) {
        if (this.downloadManager == null) {
            return false;
        }
        // The query has no filter, so every download the app can see is scanned, and each local
        // URI is compared with this file's URI string.
        Cursor cursor = this.downloadManager.query(new DownloadManager.Query());
        if (cursor == null) {
            return false;
        }
        try {
            String target = Uri.fromFile(file).toString();
            int uriColumn = cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI);
            int statusColumn = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            while (cursor.moveToNext()) {
                if (target.equals(cursor.getString(uriColumn))) {
                    // Any status other than successful, such as pending, running, paused or
                    // failed, counts as unfinished.
                    return cursor.getInt(statusColumn) != DownloadManager.STATUS_SUCCESSFUL;
                }
            }
        } finally {
            cursor.close();
        }
        // A file with no matching download entry is treated as finished, so resolveUrl uses it.
        return false;
    }

    private Asset selectBestAsset(List<Asset> assets) {
        Asset selectedAsset = null;
        for (Asset asset : assets) {
            String mimeType = asset.getMimeType();
            if (null == mimeType || !mimeType.equals("video/mp4")) {
                continue;
            }

            // Keeps the first asset that has the highest bitrate; non-mp4 assets are skipped, and
            // null means there were none.
            if (selectedAsset == null || asset.getBitrate() > selectedAsset.getBitrate()) {
                selectedAsset = asset;
            }
        }

        return selectedAsset != null ? selectedAsset : null;
    }
}
