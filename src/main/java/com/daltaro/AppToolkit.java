package com.daltaro;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.d.a.b.c_2;
import com.d.a.b.d_2;
import com.d.a.b.e_2;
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

    private AppToolkit(Context context) {
        // Kit must be initialised first, because the display and preference calls below depend on
        // it.
        Kit.init(context);

        this.context = context;
        configureImageLoaders(context.getApplicationContext());
        settings = UserPreferences.getInstance();
        Tools.initTextUnit(TypedValue.COMPLEX_UNIT_SP);

        DisplayMetrics metrics = new DisplayMetrics();
        Kit.getDisplay().getMetrics(metrics);
        density = metrics.density;

        // After an app update, the image caches and the stored template cache are cleared, so data
        // saved by the previous version is not reused.
        if (settings.isVersionChanged()) {
            d_2.b().e();
            d_2.b().g();
            AppImageLoader.getInstance().e();
            AppImageLoader.getInstance().g();

            // Clear cache
            CacheDatabaseHelper helper = new CacheDatabaseHelper(context);
            CacheDatabaseHelper.clearTemplate(helper);
            helper.close();
        }
    }

    public static void initialize(Context context) {
        // Compared by reference, so initialising with a different Context rebuilds the toolkit and
        // all image loaders.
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
     * Each loader that is already configured is shut down with i() before it is configured again,
     * so calling initialize more than once is allowed.
     */
    private static void configureImageLoaders(Context context) {
        c_2 defaultImageOptions = new c_2.a_2()
                .a(true)
                .b(true)
                .c(true)
                .a(new FadeInDisplayListener())
                .a(Bitmap.Config.RGB_565)
                .a();

        e_2 config = new e_2.a_2(context)
                .a(5)
                .a()
                .c(20)
                .d(31457280) /* 30 Mb */
                .a(defaultImageOptions)
                .b();

        if (d_2.b().c()) {
            d_2.b().i();
        }
        d_2.b().a(config);

        c_2 appImageOptions = new c_2.a_2()
                .b(true)
                .c(true)
                .a(Bitmap.Config.RGB_565)
                .a();

        e_2 config2 = new e_2.a_2(context)
                .a(5)
                .c(10)
                .d(50 * 1024 * 1024) /* 50 Mb */
                .a(appImageOptions)
                .b();

        if (AppImageLoader.getInstance().c()) {
            AppImageLoader.getInstance().i();
        }
        AppImageLoader.getInstance().a(config2);

        c_2 cachedImageOptions = new c_2.a_2()
                .b(true)
                .c(true)
                .a(Bitmap.Config.ARGB_8888)
                .a();

        // ARGB_8888 keeps alpha and takes 4 bytes per pixel, against 2 for RGB_565 in the other
        // loaders.
        e_2 config3 = new e_2.a_2(context)
                .a(5)
                .b(3 * 1024 * 1024) /* 3 Mb */
                .d(3 * 1024 * 1024) /* 3 Mb */
                .a(cachedImageOptions)
                .b();

        if (CachedImageLoader.getInstance().c()) {
            CachedImageLoader.getInstance().i();
        }
        CachedImageLoader.getInstance().a(config3);
    }

    public static boolean isNetworkOnline() {
        return Kit.isNetworkOnline();
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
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

    public static VideoResolution getVideoResolution() throws IOException {
        if (!NetworkInfo.isConnected()) {
            throw new IOException("Network is unavailable");
        }

        VideoResolution resolution;
        // Only tier 3 gets the 720x405 resolution; every other tier, including unknown ones, gets
        // 480x270.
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
