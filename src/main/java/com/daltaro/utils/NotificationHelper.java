/*
 * Handles push registration and notification building. registerForPushNotifications clears the
 * stored registration after a version change and, if none is stored, registers with Google Cloud
 * Messaging on a background AsyncTask and sends the id to the backend. The id is saved in
 * UserPreferences only when that backend call succeeds, through PushRegistrationCallback;
 * refreshPushRegistration resends a stored id. buildNotification uses getNotificationIconResId for
 * its small icon.
 */
package com.daltaro.utils;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.creator.unicornisland.R;
import com.daltaro.AppUtils;
import com.daltaro.UserPreferences;
import com.daltaro.api.ApiException;
import com.daltaro.api.callback.ApiCallback;
import com.daltaro.application.VictoriousApp;
import com.daltaro.net.BackendEndpoint;
import com.daltaro.net.Requests;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.sileria.android.Resource;
import com.sileria.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Helper for push notification registration and notification creation.
 */
public class NotificationHelper
{
    private static final String TAG = NotificationHelper.class.getSimpleName();

    /*
     *
     * Registration
     *
     */

    public static void registerForPushNotifications()
    {
        // lookup the registration
        final UserPreferences preferences = UserPreferences.getInstance();
        final Context context = VictoriousApp.getAppContext();

        // Clearing the stored id forces a fresh registration after an app upgrade.
        if(preferences.isVersionChanged())
            preferences.clearGcmRegistration();

        // Because the id is stored only on backend success, a failed send leaves this null and the
        // next call registers again.
        if(preferences.getGcmRegistration() == null)
        {
            AsyncTask<Void, Void, Void> registrationTask = new AsyncTask<Void, Void, Void>()
            {
                @Override
                protected Void doInBackground(final Void... params)
                {
                    if(GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS)
                    {

                        try
                        {
                            final GoogleCloudMessaging instanceID;
                            final String registration;
                            final String projectNumber;

                            projectNumber = Resource.getString(R.string.gcm_project_number);

                            String senderId;

                            // The DEV backend endpoint uses its own sender id; every other
                            // endpoint uses the production project number.
                            if(preferences.getBackendEndpoint() == BackendEndpoint.DEV)
                                senderId = Resource.getString(R.string.dev_gcm_project_number);
                            else
                                senderId = projectNumber;

                            instanceID = GoogleCloudMessaging.getInstance(context);
                            // register blocks on network I/O, which is why this runs in
                            // doInBackground; an IOException skips the backend call.
                            registration = instanceID.register(senderId);
                            sendRegistrationToServer(registration);
                        }
                        catch(IOException ex)
                        {
                            // registration failed; nothing is sent to the server
                        }
                    }

                    return null;
                }
            };

            try
            {
                // An IllegalStateException from execute is swallowed, so in that case no
                // registration happens on this call.
                registrationTask.execute();
            }
            catch(IllegalStateException ex) {}
        }
    }

    /**
     * Build the notification using NotificationCompat
     */
    public static Notification buildNotification(
        Context context, PendingIntent resultPendingIntent,
        Bitmap bitmap,
        String contentTitle,
        String contentText)
    {
        // Build the notification
        final NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder
            .setSmallIcon(getNotificationIconResId())
            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
            .setAutoCancel(true)
            .setContentIntent(resultPendingIntent)
            .setContentTitle((CharSequence) contentTitle)
            .setContentText(contentText);

        // With a bitmap the expanded notification shows the picture; without one it shows the full
        // contentText under contentTitle.
        if(bitmap != null)
        {
            builder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(bitmap));
        }
        else
        {
            builder.setStyle(new NotificationCompat.BigTextStyle(builder)
                .bigText(contentText)
                .setBigContentTitle(contentTitle));
        }

        return builder.build();
    }

    /**
     Figures out the notification icon resource id for the app based on the app name. For use in
     building the notification.
     */
    public static int getNotificationIconResId()
    {
        final int defIcon = R.mipmap.ic_launcher;
        final Resources resources;
        final String identifier;
        final int iconResourceId;
        String appName = Resource.getString(R.string.app_name);
        Context context = VictoriousApp.getAppContext();

        // Returning early here keeps charAt below from throwing on an empty name.
        if (AppUtils.isEmpty(appName))
            return defIcon;

        resources = context.getResources();
        // Example: an app name of "Unicorn" gives "notification_icons_u", looked up among the
        // package's drawables; Locale.US keeps the lowercasing the same on every device locale.
        identifier = "notification_icons_" + appName.toLowerCase(Locale.US).charAt(0);
        iconResourceId = resources.getIdentifier(identifier, "drawable", context.getPackageName());

        // getIdentifier returns 0 when no such drawable exists, which falls back to the launcher
        // icon.
        return (iconResourceId != 0) ? iconResourceId : defIcon;
    }

    /**
     * This is a no-op if not registered.
     */
    public static void refreshPushRegistration()
    {
        final String registration = UserPreferences.getInstance().getGcmRegistration();

        if(registration != null)
            sendRegistrationToServer(registration);
    }

    private static void sendRegistrationToServer(String registration)
    {
        Requests.registerForPushNotifications(
            new PushRegistrationCallback(registration), registration);
    }

    public static class PushRegistrationCallback
        implements ApiCallback<List<String>>
    {
        /**
         * Kept so that success stores exactly the id that was sent; the returned list is ignored.
         */
        private final String token;

        public PushRegistrationCallback(final String token)
        {
            this.token = token;
        }

        @Override
        public void onSuccess(List<String> gcmRegistrationList)
        {
            UserPreferences.getInstance().setGcmRegistration(token);
        }

        @Override
        public void onFailure(final ApiException exception)
        {
            // Failure only logs; nothing is stored, so a later registerForPushNotifications call
            // retries.
            Log.e(TAG, "Registered with the push notification failed");
        }
    }
}
