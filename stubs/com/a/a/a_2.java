// Stand-in for Crashlytics' com.crashlytics.android.Crashlytics (not served; the code names it com.a.a.a_2): a(String) is Crashlytics.log; plain stand-in, nothing is reported.
package com.a.a;

public class a_2 {

    public a_2() {
    }

    /** Crashlytics.log(message). */
    public static void a(String message) {
    }
}
