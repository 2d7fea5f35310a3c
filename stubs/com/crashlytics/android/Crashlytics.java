// Stand-in for Crashlytics' com.crashlytics.android.Crashlytics (not served); plain stand-in, nothing is reported.
package com.crashlytics.android;

public class Crashlytics {

    public Crashlytics() {
    }

    /**
     * Drops the message, unlike Crashlytics, which keeps it for crash reports.
     */
    public static void log(String message) {
    }
}
