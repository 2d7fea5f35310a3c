// Stand-in for com.sileria.android.Kit (Sileria utilities, not served): keeps the app's context and answers display, network and preference look-ups from it.
package com.sileria.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.WindowManager;

public final class Kit {

    private static Context context;

    private Kit() {
    }

    /** Keeps the application context that every other Kit, Resource and Tools call reads from. */
    public static void init(Context ctx) {
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
    }

    static Context getContext() {
        if (context == null) {
            throw new IllegalStateException("Kit.init(Context) has not been called");
        }
        return context;
    }

    public static Display getDisplay() {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay();
    }

    public static boolean isNetworkOnline() {
        ConnectivityManager cm = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /** The application's default shared preferences. */
    public static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(getContext());
    }
}
