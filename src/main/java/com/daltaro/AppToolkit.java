/*
 * Keeps one process-wide toolkit that initializes Kit, configures three Universal Image Loader
 * instances and records screen density. initialize must run before getInstance, which throws
 * otherwise; calling it with a different Context object rebuilds the toolkit and reconfigures
 * every loader. When UserPreferences reports a higher version code, the constructor clears the
 * memory and disk caches of ImageLoader and AppImageLoader and the template table kept by
 * CacheDatabaseHelper. Static helpers report network state and package presence, and choose a
 * video resolution from the connection tier.
 */
package com.daltaro;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.daltaro.utils.AppImageLoader;
import com.daltaro.utils.CacheDatabaseHelper;
import com.daltaro.utils.CachedImageLoader;
import com.daltaro.utils.FadeInDisplayListener;
import com.daltaro.utils.network.NetworkInfo;
import com.sileria.android.Kit;
import com.sileria.android.Tools;

import java.io.IOException;

@Deprecated
public final class AppToolkit {
    private static AppToolkit instance = null;

    private final UserPreferences settings;
    private final Context context;
    private final float density;

    /**
     * Kit.init comes first because the later steps call into Kit: UserPreferences.getInstance
     * reads Kit.getPreferences and density comes from Kit.getDisplay.
     */
    private AppToolkit(Context context) {
        Kit.init(context);

        this.context = context;
        configureImageLoaders(context.getApplicationContext());
        settings = UserPreferences.getInstance();
        Tools.initTextUnit(TypedValue.COMPLEX_UNIT_SP);

        DisplayMetrics metrics = new DisplayMetrics();
        Kit.getDisplay().getMetrics(metrics);
        // Screen density scale from DisplayMetrics; for example, 2.0 on a 320 dpi screen, since
        // the baseline is 160 dpi.
        density = metrics.density;

        // Runs after configureImageLoaders, so the clears reach the freshly initialized loaders.
        // versionChanged is fixed when UserPreferences is first built, so after an upgrade every
        // re-initialization in that process clears these caches again.
        if (settings.isVersionChanged()) {
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().clearDiskCache();
            AppImageLoader.getInstance().clearMemoryCache();
            AppImageLoader.getInstance().clearDiskCache();

            // Clear cache
            CacheDatabaseHelper helper = new CacheDatabaseHelper(context);
            CacheDatabaseHelper.clearTemplate(helper);
            helper.close();
        }
    }

    public static void initialize(Context context) {
        // Compares Context objects by identity: repeated calls with the same object do nothing,
        // while any other Context, even one for the same app, triggers a full rebuild.
        if (instance == null || instance.getContext() != context) {
            instance = new AppToolkit(context);
        }
    }

    public static AppToolkit getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Toolkit has not been initialized.");
        }

        return instance;
    }

    /**
     * Each loader that is already configured is shut down with destroy() before it is configured again,
     * so calling initialize more than once is allowed.
     */
    private static void configureImageLoaders(Context context) {
        DisplayImageOptions defaultImageOptions = new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new FadeInDisplayListener())
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // The default loader keeps one decoded size per image in memory, uses 20% of available
        // memory, and caps the disk cache at 31457280 bytes (30 × 1024 × 1024).
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(5)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCacheSizePercentage(20)
                .diskCacheSize(31457280) /* 30 Mb */
                .defaultDisplayImageOptions(defaultImageOptions)
                .build();

        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        ImageLoader.getInstance().init(config);

        DisplayImageOptions appImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();

        // AppImageLoader gets half the memory share (10%) and a larger disk cache of 52,428,800
        // bytes. It uses no fade-in displayer and no view reset.
        ImageLoaderConfiguration appImageLoaderConfig = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(5)
                .memoryCacheSizePercentage(10)
                .diskCacheSize(50 * 1024 * 1024) /* 50 Mb */
                .defaultDisplayImageOptions(appImageOptions)
                .build();

        if (AppImageLoader.getInstance().isInited()) {
            AppImageLoader.getInstance().destroy();
        }
        AppImageLoader.getInstance().init(appImageLoaderConfig);

        // ARGB_8888 keeps alpha at 4 bytes per pixel, against 2 for RGB_565 above. This loader's
        // memory and disk caches are both capped at 3,145,728 bytes.
        DisplayImageOptions cachedImageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();

        ImageLoaderConfiguration cachedImageLoaderConfig = new ImageLoaderConfiguration.Builder(context)
                .threadPoolSize(5)
                .memoryCacheSize(3 * 1024 * 1024) /* 3 Mb */
                .diskCacheSize(3 * 1024 * 1024) /* 3 Mb */
                .defaultDisplayImageOptions(cachedImageOptions)
                .build();

        if (CachedImageLoader.getInstance().isInited()) {
            CachedImageLoader.getInstance().destroy();
        }
        CachedImageLoader.getInstance().init(cachedImageLoaderConfig);
    }

    public static boolean isNetworkOnline() {
        return Kit.isNetworkOnline();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        // Starts true and flips only on NameNotFoundException; any other exception from
        // getPackageInfo propagates to the caller.
        boolean found = true;

        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException e) {
            found = false;
        }

        return found;
    }

    @Deprecated
    public Context getContext() {
        return context;
    }

    @Deprecated
    public UserPreferences getSettings() {
        return settings;
    }

    /**
     * Throws IOException when NetworkInfo reports no connection. Connection tier 3 maps to
     * 720x405, and every other tier (for example 1 or 2) falls to 480x270.
     */
    public static VideoResolution getVideoResolution() throws IOException {
        if (!NetworkInfo.isConnected()) {
            throw new IOException("Network is unavailable");
        }

        VideoResolution resolution;
        switch (NetworkInfo.getConnectionTier()) {
            case 3:
                resolution = VideoResolution.RESOLUTION_720x405;
                break;
            default:
                resolution = VideoResolution.RESOLUTION_480x270;
        }

        return resolution;
    }

    public float getDensity() {
        return density;
    }
}
