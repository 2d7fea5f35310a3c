/*
 * Holds the name of the feed currently being viewed in a static field, set through setCurrentFeed.
 */
package com.daltaro.utils;

/**
 * Analytics state shared across screens.
 */
public final class AnalyticsUtils {

    // The feed the user is viewing content from, e.g. "user" for a profile's posts.
    private static String currentFeed;

    private AnalyticsUtils() {
    }

    public static void setCurrentFeed(String feed) {
        currentFeed = feed;
    }
}
