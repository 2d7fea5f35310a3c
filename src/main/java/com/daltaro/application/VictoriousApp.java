/*
 * Application entry point: onCreate sets up the static app context, third-party SDKs, crash
 * handling, image caching and injection, and the static accessors read that state afterwards.
 * SessionTracker treats the first started activity as a session start and the last stopped one as
 * its end, registering and unregistering the push receiver, sending tracking pings and sharing
 * sessionStartTime with getSessionDuration. CrashLogHandler releases the camera and logs before
 * passing crashes to the previous default handler. The static accessors depend on onCreate having
 * run, since appContext is null until then.
 */
package com.daltaro.application;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;

import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasActivityInjector;

import com.creator.unicornisland.R;
import com.facebook.FacebookSdk;
import com.facebook.cache.disk.DiskCacheConfig;
import com.facebook.common.util.ByteConstants;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.daltaro.AppConfig;
import com.daltaro.AppToolkit;
import com.daltaro.application.injection.AppComponentImpl;
import com.daltaro.fragments.CameraFragment;
import com.daltaro.model.Model;
import com.daltaro.model.Tracking;
import com.daltaro.net.Requests;
import com.daltaro.net.TrackingBuilder;
import com.daltaro.services.PushNotificationReceiver;
import com.daltaro.utils.LeanplumHelper;
import com.daltaro.video.VideoDownloader;
import com.sileria.android.Resource;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.branch.referral.Branch;
import com.crashlytics.android.Crashlytics;
import io.fabric.sdk.android.Fabric;

public class VictoriousApp extends android.support.multidex.MultiDexApplication implements HasActivityInjector
{
    private final static String   LOG_TAG = VictoriousApp.class.getSimpleName();

    // The context of the application
    private static Context        appContext;

    /**
     * Set true only in a non-debug build with the age gate off, the same branch that adds
     * Crashlytics.
     */
    private static boolean        alternateAuthEnabled = false;

    /**
     * Injection
     */
    DispatchingAndroidInjector<Activity> activityInjector;

    /**
     * Zero means no session is running; set on the first activity start and cleared on the last
     * stop.
     */
    private static long           sessionStartTime     = 0;
    private              boolean  frescoInitialized    = false; // prevents initializing Fresco more than once

    public VictoriousApp()
    {
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Try to grab context
        appContext = getApplicationContext();
        // appContext is assigned first because the static accessors and initFresco read it.
        AppToolkit.initialize(appContext);

        FacebookSdk.sdkInitialize(appContext);

        // The Twitter auth config is built from string resources and passed to Fabric in every
        // branch below.
        String consumerKey = Resource.getString(R.string.twitter_consumer_key);
        String consumerSecret = Resource.getString(R.string.twitter_consumer_secret);
        TwitterAuthConfig authConfig = new TwitterAuthConfig(consumerKey, consumerSecret);

        // Release builds with the age gate on get the Twitter kit only; with it off they also get
        // Crashlytics and enable alternate auth. Debug builds get Twitter plus StrictMode.
        if (!AppConfig.debug) {
            if (AppConfig.isAgeGateEnabled) {
                Fabric.with(this, new Twitter(authConfig));
            }
            else {
                alternateAuthEnabled = true;
                Fabric.with(this, new Crashlytics(), new Twitter(authConfig));
            }
        } else {
            Fabric.with(this, new Twitter(authConfig));

            // Flags every thread-policy violation except disk writes, and only logs them rather
            // than crashing.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .permitDiskWrites()
                    .penaltyLog()
                    .build());

            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectAll()
                    .penaltyLog()
                    .build());
        }

        Branch.getAutoInstance(this);
        // Installed after the Fabric kits, so CrashLogHandler captures whatever default handler
        // exists at this point and forwards crashes to it.
        Thread.setDefaultUncaughtExceptionHandler(new CrashLogHandler());
        // Bind service for CustomTab usage
        Model.getInstance().startCustomTabsSession(this);
        // One SessionTracker instance holds the counters for all activities.
        registerActivityLifecycleCallbacks(new SessionTracker());

        initFresco();

        LeanplumHelper.initialize(this);

        // activityInjector stays null until this line runs, so activityInjector() returns null for any caller
        // that asks before onCreate finishes.
        AppComponentImpl.create().inject(this);
    }



    @Override
    public DispatchingAndroidInjector<Activity> activityInjector()
    {
        return activityInjector;
    }

    public static int getSessionDuration()
    {
        // Milliseconds since the session started, or 0 when none is running; e.g. a start at 1000
        // ms read at 4500 ms gives 3500.
        return (sessionStartTime == 0) ? 0 : (int)(System.currentTimeMillis() - sessionStartTime);
    }

    public static Context getAppContext()
    {
        return appContext;
    }

    public static Resources getAppResources()
    {
        // Throws NullPointerException if called before onCreate assigns appContext.
        return appContext.getResources();
    }

    public static boolean isAlternateAuthEnabled()
    {
        return alternateAuthEnabled;
    }

    public static String getAppVersionName()
    {
        // "0.0" is returned when the package lookup fails.
        String versionName = "0.0";
        try
        {
            versionName = getAppContext().getPackageManager().getPackageInfo(getAppContext().getPackageName(), 0).versionName;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // Nothing to do
        }

        return versionName;
    }

    /**
     * Initializes Fresco with a disk cache, only once
     */
    private void initFresco()
    {
        if (frescoInitialized == false)
        {
            // With no context the flag stays false, so a later call can still initialize.
            if (getAppContext() != null)
            {
                // Images are cached on disk under the app cache directory in image_cache, capped
                // at 30 MB, shrinking to 10 MB and then 2 MB as device storage runs low.
                DiskCacheConfig diskCacheConfig = DiskCacheConfig.newBuilder(getAppContext())
                        .setBaseDirectoryPath(getAppContext().getCacheDir())
                        .setBaseDirectoryName("image_cache")
                        .setMaxCacheSize(30 * ByteConstants.MB)
                        .setMaxCacheSizeOnLowDiskSpace(10 * ByteConstants.MB)
                        .setMaxCacheSizeOnVeryLowDiskSpace(2 * ByteConstants.MB)
                        .build();

                ImagePipelineConfig imagePipelineConfig =
                        ImagePipelineConfig.newBuilder(getAppContext())
                                .setMainDiskCacheConfig(diskCacheConfig)
                                .build();

                Fresco.initialize(getAppContext(), imagePipelineConfig);
                frescoInitialized = true;
            }
        }
    }

    /**
     * Tracks a session from the first started activity to the last stopped one; resumedCount and
     * stoppedCount only grow, while startedCount rises and falls with starts and stops.
     */
    public static class SessionTracker implements Application.ActivityLifecycleCallbacks
    {
        private int startedCount;
        private int resumedCount;
        private int stoppedCount;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState)
        {
        }

        @Override
        public void onActivityResumed(Activity activity)
        {
            resumedCount++;
        }

        @Override
        public void onActivityPaused(Activity activity)
        {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState)
        {
        }

        @Override
        public void onActivityDestroyed(Activity activity)
        {
        }

        @Override
        public void onActivityStarted(Activity activity)
        {
            startedCount++;

            // startedCount going from 0 to 1 marks a new session.
            if (startedCount == 1)
            {
                // While the app is open, a push also reaches the screens through the model.
                IntentFilter pushFilter = new IntentFilter("com.google.android.c2dm.intent.RECEIVE");
                pushFilter.addCategory(activity.getPackageName());
                // The receiver accepts the broadcast only from senders holding the SEND
                // permission; it is unregistered when the last activity stops.
                activity.getApplicationContext().registerReceiver(PushNotificationReceiver.getInstance(), pushFilter,
                        "com.google.android.c2dm.permission.SEND", null);
                // The start time is set before the ping, so a NullPointerException from missing
                // init data still leaves the session timed; one from resetSessionId leaves the
                // time at 0.
                try
                {
                    Model.resetSessionId();
                    sessionStartTime = System.currentTimeMillis();
                    trackSessionStart();
                }
                catch (NullPointerException e)
                {
                    // Nothing to do
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity)
        {
            stoppedCount++;
            // Both counters only grow, so equality means as many stops as resumes so far; e.g. A
            // resumed, B resumed, A stopped, B stopped gives 2 and 2.
            if (resumedCount == stoppedCount)
            {
                // Every resumed activity has been stopped
                Model.getInstance().setRegisterSessionInBackground(true);
            }

            startedCount--;
            // The last started activity has stopped, which ends the session.
            if (startedCount < 1)
            {
                activity.getApplicationContext().unregisterReceiver(PushNotificationReceiver.getInstance());
                try
                {
                    // The duration is read before sessionStartTime is cleared; the finally block
                    // clears it and the video cache even when the ping throws.
                    trackSessionEnd(getSessionDuration());
                    sessionStartTime = 0;
                }
                catch (NullPointerException e)
                {
                    // Nothing to do
                }
                finally
                {
                    sessionStartTime = 0;
                    VideoDownloader.clearCache();
                }
            }
        }

        @SuppressWarnings("ConstantConditions")
        private void trackSessionStart() throws NullPointerException
        {
            // A null init data or tracking object throws NullPointerException here, which both
            // callers catch.
            Tracking tracking = Model.getInstance().getInitData().getTracking();
            Requests.sendTrackingPing(new TrackingBuilder().prepareTrackingUrls(tracking.getStart()));
        }

        @SuppressWarnings("ConstantConditions")
        private void trackSessionEnd(final long totalSessionTime) throws NullPointerException
        {
            Tracking tracking = Model.getInstance().getInitData().getTracking();
            // The session length in milliseconds fills the %%SESSION_TIME%% macro of the stop
            // tracking URLs.
            Requests.sendTrackingPing(new TrackingBuilder()
                    .addTrackingMacro("%%SESSION_TIME%%", String.valueOf(totalSessionTime))
                    .prepareTrackingUrls(tracking.getStop()));
        }
    }

    public static class CrashLogHandler implements Thread.UncaughtExceptionHandler
    {
        /**
         * The handler that was the default when this one was constructed; every crash is passed on
         * to it.
         */
        private Thread.UncaughtExceptionHandler defaultHandler;

        private CrashLogHandler()
        {
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        }

        @Override
        public void uncaughtException(Thread thread, Throwable throwable)
        {
            // The static camera is released before logging and forwarding; release failures are
            // swallowed so those steps still run.
            if (CameraFragment.sCamera != null)
            {
                try
                {
                    CameraFragment.sCamera.release();
                }
                catch (Exception e)
                {
                    // Ignore release failures
                }
            }

            Log.e(LOG_TAG, "Uncaught exception", throwable);
            defaultHandler.uncaughtException(thread, throwable);
        }
    }
}
