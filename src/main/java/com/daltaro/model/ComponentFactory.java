/*
 * Keeps app-wide static state for building screens: a read-only map from lowercase header keys to
 * Android string resource ids, filled once when the class loads, and a top navigation menu read
 * through two static getters. The private constructor means the class is used only through its
 * static members.
 */
package com.daltaro.model;

import com.creator.unicornisland.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ComponentFactory {

    private static Menu.TopMenu sTopNavMenu = null;
    private static Map<String, Integer> sTranslatedHeaders = null;
    private static MarqueeCell sMarquee = null;

    //--- Constructor ------------------------------------------------------------------------------------------------
    static {
        // Runs once at class load, so the header map is ready before any static method is first
        // called.
        initializeTranslatedHeadersMap();
    }

    private ComponentFactory() {
    }

    private static void initializeTranslatedHeadersMap() {
        Map<String, Integer> translatedHeadersMap = new HashMap<>();

        translatedHeadersMap.put("channel", R.string.channel);
        translatedHeadersMap.put("channels", R.string.channels);
        translatedHeadersMap.put("discover", R.string.discover);
        translatedHeadersMap.put("featured", R.string.featured);
        translatedHeadersMap.put("following", R.string.following);
        translatedHeadersMap.put("home", R.string.home);
        translatedHeadersMap.put("explore", R.string.explore);
        translatedHeadersMap.put("inbox", R.string.inbox);
        translatedHeadersMap.put("me", R.string.me);
        translatedHeadersMap.put("notifications", R.string.notifications);
        translatedHeadersMap.put("owner", R.string.owner);
        translatedHeadersMap.put("profile", R.string.profile);
        translatedHeadersMap.put("recent", R.string.recent);
        translatedHeadersMap.put("settings", R.string.settings);

        // Wrapping makes the map read-only, so any put or remove on it throws
        // UnsupportedOperationException.
        sTranslatedHeaders = Collections.unmodifiableMap(translatedHeadersMap);
    }

    public static Menu.TopMenu getTopNavMenu() {
        return sTopNavMenu;
    }

    /**
     * Falls back to an immutable empty list when the menu or its item list is null, so callers can
     * loop without null checks but must not add to the result.
     */
    public static List<Menu.MenuItem> getTopNavMenuItems() {
        return (sTopNavMenu != null && sTopNavMenu.getMenuItems() != null)
            ? sTopNavMenu.getMenuItems()
            : Collections.emptyList();
    }
}
