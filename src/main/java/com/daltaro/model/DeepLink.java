/*
 * Parses a deep link URI into a type key and a list of path segments. Both constructors store the
 * URI and then call init. init maps the URI authority to one of the declared type constants
 * through from and caches the path segments. An authority outside the list falls back to DEFAULT,
 * and a missing authority also sends an error tracking ping.
 */
package com.daltaro.model;

import android.net.Uri;
import android.support.annotation.StringDef;

import com.daltaro.AppUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class DeepLink {

    //--- Deep Link keys -----------------------------------------------------------------------
    public static final String CONTENT = "content";
    public static final String NOTIFICATION = "notification";
    public static final String PROFILE = "profile";
    public static final String WINDOW = "window";
    public static final String ROOM = "room";
    public static final String PAYGATE = "vipSubscription";
    public static final String DEFAULT = "default";
    public static final String COMPOSE = "compose";

    public static final String KEY_ANDROID_DEEPLINK = "android_deeplink";

    /**
     * Source-retained, so the allowed values are checked only by lint at build time, not at run
     * time.
     */
    @StringDef({CONTENT, NOTIFICATION, PROFILE, WINDOW, ROOM, PAYGATE, DEFAULT, COMPOSE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface DeepLinkType {}

    private Uri uri;
    private String deepLinkType;
    private List<String> segments = null;

    public DeepLink(String link) {
        uri = Uri.parse(link);
        // init must run after uri is assigned, since it reads the authority and path segments from
        // it.
        init();
    }

    public DeepLink(Uri uri) {
        this.uri = uri;
        init();
    }

    private void init() {
        deepLinkType = from(uri.getAuthority());
        segments = uri.getPathSegments();
    }

    public Uri getUri() {
        return uri;
    }

    @DeepLinkType
    public String getDeepLinkType() {
        return deepLinkType;
    }

    public List<String> getSegments() {
        return segments;
    }

    //--- Equality between DeepLink and deep link constants ------------------------------------------------------------
    @DeepLinkType
    private String from(String s) {
        @DeepLinkType String type = DEFAULT;

        // A link such as "profile/42" parses with no authority, so this branch runs and the type
        // stays DEFAULT.
        if(s == null) {
            // Missing a deep link key: send an error tracking ping and keep the default type.
            AppUtils.sendErrorTrackingPing(110, "Malformed deeplink: " + (AppUtils.isEmpty(uri.getPath()) ? "" : uri.getPath()));
        } else {
            // Matching is exact and case-sensitive; an unknown key such as "Profile" keeps DEFAULT
            // and sends no ping.
            switch (s) {
                case CONTENT:
                    type = CONTENT;
                    break;
                case NOTIFICATION:
                    type = NOTIFICATION;
                    break;
                case PROFILE:
                    type = PROFILE;
                    break;
                case WINDOW:
                    type =  WINDOW;
                    break;
                case ROOM:
                    type =  ROOM;
                    break;
                case PAYGATE:
                    type =  PAYGATE;
                    break;
                case COMPOSE:
                    type =  COMPOSE;
                    break;
            }
        }
        return type;
    }
}
