// Stand-in for com.sileria.android.Resource (Sileria utilities, not served): reads strings, colours, drawables, integers and the version code from the context given to Kit.init.
package com.sileria.android;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class Resource {

    private Resource() {
    }

    public static Resources getResources() {
        return Kit.getContext().getResources();
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    public static String getString(int resId, Object... formatArgs) {
        return getResources().getString(resId, formatArgs);
    }

    public static int getColor(int resId) {
        Context context = Kit.getContext();
        return getResources().getColor(resId, context.getTheme());
    }

    public static Drawable getImage(int resId) {
        Context context = Kit.getContext();
        return getResources().getDrawable(resId, context.getTheme());
    }

    public static int getInteger(int resId) {
        return getResources().getInteger(resId);
    }

    /** The installed package's version code, or 0 when the package manager does not know it. */
    public static int getVersionCode() {
        Context context = Kit.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
