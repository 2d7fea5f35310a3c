/*
 * Holds a notification's identifier, message, action, badge number and deep-link URL as strings,
 * readable only through getters since the class has no setters.
 */
package com.daltaro.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class LocalNotification extends Entity {

    private static final long serialVersionUID = -1367423833803971527L;

    private String identifier;
    private String message;
    private String action;
    private String badgeNumber;
    private String deeplinkUrl;

    /**
     * An identifier value. The annotation below has SOURCE retention and no members, so the
     * compiler drops it and nothing checks identifiers against this constant.
     */
    public static final String BALLISTIC_NOTIF_ID = "ballisticsCooldown";

    @Retention(RetentionPolicy.SOURCE)
    public @interface LocalNotificationIdTypes {}

    public String getIdentifier() {
        return identifier;
    }

    public String getMessage() {
        return message;
    }

    public String getAction() {
        return action;
    }

    public String getBadgeNumber() {
        return badgeNumber;
    }

    public String getDeeplinkUrl() {
        return deeplinkUrl;
    }

    @Override
    public String toString() {
        return "LocalNotification{" +
                "identifier='" + identifier + '\'' +
                ", message='" + message + '\'' +
                ", action='" + action + '\'' +
                ", badgeNumber='" + badgeNumber + '\'' +
                ", deeplinkUrl='" + deeplinkUrl + '\'' +
                '}';
    }
}
