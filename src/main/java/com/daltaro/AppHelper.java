/*
 * Static entry points for pages: opening a web address in a custom tab bound to the session the
 * model keeps, and passing a failed request on to AppUtils.handleError.
 */
package com.daltaro;

import android.content.Context;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;

import com.daltaro.model.Model;
import com.daltaro.request.RequestError;

/**
 * Small app-wide helpers for pages that open web content or fail a request.
 */
public final class AppHelper {

    private AppHelper() {
    }

    /**
     * Opens the URL in a Chrome Custom Tab on the app's warmed-up session, when one is connected.
     */
    public static void openUrlInCustomTab(String url, Context context) {
        // The intent is built anew on every call from the model's current session, so a session
        // set later is picked up.
        CustomTabsIntent customTabsIntent =
                new CustomTabsIntent.Builder(Model.getInstance().getChromeCustomTabsSession()).build();
        customTabsIntent.launchUrl(context, Uri.parse(url));
    }

    public static void handleError(RequestError error) {
        AppUtils.handleError(error);
    }
}
