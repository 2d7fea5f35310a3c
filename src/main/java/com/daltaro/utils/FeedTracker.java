package com.daltaro.utils;

/**
 * Tracks the current main feed name for each thread.
 */
@Deprecated
public class FeedTracker {

    /**
     * Each thread gets its own value, so a feed set on one thread is not seen by another.
     */
    private static ThreadLocal<String> currentFeed = new ThreadLocal<String>() {
        @Override
        public String initialValue() {
            return defaultFeed();
        }

        /**
         * @return the default page identifier.
         */
        public String defaultFeed() {
            // Every thread begins with this value until setCurrentFeed is called on it.
            return "main_feed";
        }
    };

    public static String getCurrentFeed() {
        return currentFeed.get();
    }

    public static void setCurrentFeed(String feed) {
        currentFeed.set(feed);
    }
}
