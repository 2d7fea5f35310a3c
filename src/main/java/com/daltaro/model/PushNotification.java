package com.daltaro.model;

import android.os.Bundle;

/**
 * Built only through fromBundle, which leaves a field null when its key is absent.
 */
public class PushNotification
{
    public static final String KEY_BODY = "body";
    public static final String KEY_SUBJECT = "subject";
    public static final String KEY_DEEPLINK = "deeplink";
    public static final String KEY_NOTIFICATION_ID = "notification_id";
    public static final String KEY_USER_PROFILE = "creator_profile_image_path";
    public static final String KEY_MEDIA_PREVIEW = "media_preview_image_path";
    public static final String KEY_BADGE_COUNT = "badge_count";

    private String body;
    private String subject;
    private String notificationId;
    private DeepLink deepLink;
    private String userProfileUrl;
    private String mediaPreviewUrl;
    private String mBadgeCount;

    public static PushNotification fromBundle(Bundle bundle)
    {
        // A null or empty bundle gives null, not an empty notification, so callers must check the
        // result.
        if (bundle == null)
        {
            return null;
        }

        if (bundle.isEmpty())
        {
            return null;
        }

        PushNotification newPushNotification = new PushNotification();

        // Subject and body are read without a key check, and getString returns null for missing
        // keys.
        newPushNotification.subject = bundle.getString(KEY_SUBJECT);
        newPushNotification.body = bundle.getString(KEY_BODY);

        if (bundle.containsKey(KEY_NOTIFICATION_ID))
        {
            newPushNotification.notificationId = bundle.getString(KEY_NOTIFICATION_ID);
        }

        // An empty or null deeplink value must not build a DeepLink; a present key with null value
        // is skipped.
        if (bundle.containsKey(KEY_DEEPLINK) && bundle.getString(KEY_DEEPLINK) != null)
        {
            newPushNotification.deepLink = new DeepLink(bundle.getString(KEY_DEEPLINK));
        }

        if (bundle.containsKey(KEY_USER_PROFILE))
        {
            newPushNotification.userProfileUrl = bundle.getString(KEY_USER_PROFILE);
        }

        if (bundle.containsKey(KEY_MEDIA_PREVIEW))
        {
            newPushNotification.mediaPreviewUrl = bundle.getString(KEY_MEDIA_PREVIEW);
        }

        // The count is kept as a string; parsing it is left to callers.
        if (bundle.containsKey(KEY_BADGE_COUNT))
        {
            newPushNotification.mBadgeCount = bundle.getString(KEY_BADGE_COUNT);
        }

        return newPushNotification;
    }

    /**
     * Constructor not to be used externally
     */
    private PushNotification()
    {
    }

    /**
     * Gets the subject of the push notification
     *
     * @return  String object
     */
    public String getSubject()
    {
        return subject;
    }

    /**
     * Gets the body of the push notification
     *
     * @return  String object
     */
    public String getBody()
    {
        return body;
    }

    /**
     * Gets the deep link of the push notification. If the key 'deeplink' was not present this property will be null
     *
     * @return  DeepLink object
     */
    public DeepLink getDeepLink()
    {
        return deepLink;
    }

    /**
     * Gets the id of the push notification. If the key 'notification_id' was not present this property will be null
     * @return  String object
     */
    public String getNotificationId()
    {
        return notificationId;
    }

    public void setSubject(String subject)
    {
        this.subject = subject;
    }

    public String getUserProfileUrl()
    {
        return userProfileUrl;
    }

    public String getMediaPreviewUrl()
    {
        return mediaPreviewUrl;
    }

    public String getBadgeCount()
    {
        return mBadgeCount;
    }
}
