// Stand-in for com.sileria.util.Log (Sileria utilities, not served): writes to the Android log.
package com.sileria.util;

public final class Log {

    private Log() {
    }

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
