/*
 * Base for requests on the device preferences endpoint; subclasses choose the HTTP method through
 * the constructor.
 */
package com.daltaro.net;

import com.android.volley.ParseError;
import com.daltaro.model.DevicePreferences;

public abstract class DevicePreferencesRequest extends ApiRequest<DevicePreferences> {

    protected static final String URI = "/api/device/preferences";

    protected DevicePreferencesRequest(int method) {
        super(DevicePreferences.class, true, false, method);
    }

    @Override
    protected DevicePreferences processData(String data) throws ParseError {
        final Object devicePreferences = super.processData(data);

        if (devicePreferences instanceof DevicePreferences) {
            return (DevicePreferences) devicePreferences;
        }

        return new DevicePreferences();
    }

    /**
     * Notification setting types; each name() string is the constant exactly as written, lowercase
     * with underscores.
     */
    public enum Type {
        notification_creator_post,
        notification_comment_post,
        notification_follow_post,
        notification_private_message,
        notification_new_follower,
        notification_tag_post,
        notification_mention,
        notification_likes,
        notification_like_post
    }
}
