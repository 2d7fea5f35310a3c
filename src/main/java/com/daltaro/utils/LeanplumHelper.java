package com.daltaro.utils;

import android.app.Application;

import com.creator.unicornisland.R;
import com.daltaro.AppConfig;
import com.daltaro.AppUtils;
import com.leanplum.Leanplum;
import com.leanplum.LeanplumActivityHelper;
import com.leanplum.LeanplumPushService;
import com.leanplum.annotations.Parser;

/**
 * A helper class for integration with leanplum - an application marketing platform.
 */
public class LeanplumHelper
{
    /**
     *
     * Initializes and starts Leanplum.
     *
     * @param context The application.
     */
    public static void initialize(final Application context)
    {
        String gcmProjectId = context.getResources().getString(R.string.gcm_project_number);
        String prodAppId    = context.getResources().getString(R.string.lean_plum_app_id);
        String appKey;
        boolean onprod;

        // buildType is compared with "PROD" ignoring case. Any other value selects the dev key.
        if ("PROD".equalsIgnoreCase(AppConfig.buildType))
        {
            onprod = true;
            appKey = context.getResources().getString(R.string.lean_plum_prod_key);
        }
        else
        {
            onprod = false;
            appKey = context.getResources().getString(R.string.lean_plum_dev_key);
        }

        // The context, variables and lifecycle callbacks are set up before start.
        Leanplum.setApplicationContext(context);
        Parser.parseVariables(context);
        LeanplumActivityHelper.enableLifecycleCallbacks(context);

        // DEV CONFIGURATION
        if(!onprod)
            Leanplum.setAppIdForDevelopmentMode(prodAppId, appKey);
        else
            Leanplum.setAppIdForProductionMode(prodAppId, appKey);

        // The GCM sender id must be set before start.
        LeanplumPushService.setGcmSenderId(gcmProjectId);

        // Start after build config is set
        Leanplum.start(context);
    }

    public static void setUser(final String userId) {
        // An empty user id leaves the current Leanplum user unchanged.
        if (!AppUtils.isEmpty(userId))
            Leanplum.setUserId(userId);
    }

    /**
     * Notifies leanplum that the app has been loaded based on a "app_load_complete" event.
     */
    public static void trackAppLoad() {
        track("app_load_complete", null);
    }

    /**
     * Notifies leanplum that the tile has been viewed based on a "tile_view" event.
     *
     * @param uid unique identifier of the tile viewed
     */
    public static void trackTileView(final String uid) {
        track("tile_view", uid);
    }

    /**
     * Notifies leanplum that a tile is in closeup view based on a "closeup_view" event.
     *
     * @param uid unique identifier of the tile in closeup view
     */
    public static void trackCloseupView(final String uid) {
        track("closeup_view", uid);
    }

    /**
     * Track the leanplum event and value.
     *
     * @param event the event name
     * @param value the optional value sent with the event
     */
    private static void track(String event, String value) {
        // An empty value sends the event with no value attached.
        if (!AppUtils.isEmpty(value))
            Leanplum.track(event, value);
        else
            Leanplum.track(event);
    }
}
