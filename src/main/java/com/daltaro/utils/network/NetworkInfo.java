package com.daltaro.utils.network;

/**
 * Highest tier is 3 for <= 4G. Lowest tier is 1 for <= 2G. Ranges are 3, then 2, then 1.
 */
public class NetworkInfo {

     /** Returns the tier the current network connection is predicted to handle.
        1 is lowest tier (2G, unknown) & 3 is the highest (4G, WiFi).
      */
    public static int getConnectionTier() {
        // Result is clamped to at most 3, for example 3 for WIFI and 2 for 3G.
        return Math.min(Math.min(3, getNetworkTypeTier()), getMaxTier());
    }

    static int getNetworkTypeTier() {
        switch (getNetworkType()) {
            case "WIFI":
            case "4G":
                return 3;

            case "3G":
                return 2;

            case "2G":
                return 1;

            // Unknown network types get the lowest tier, the same as 2G.
            default:
                return 1;
        }
    }

    static int getMaxTier() {
        return 3;
    }

    public static String getNetworkType() {
        return NetworkUtils.getNetworkType(NetworkUtils.getActiveNetworkInfo());
    }

    public static boolean isConnected() {
        return NetworkUtils.isConnected();
    }
}
