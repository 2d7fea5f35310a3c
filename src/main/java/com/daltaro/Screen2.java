/*
 * Maps each screen to the activity or fragment class that shows it and to an integer request code.
 * Two static lookups scan values() in declaration order, return the first match, and return null
 * when nothing matches.
 */
package com.daltaro;

import android.app.Activity;
import android.app.Fragment;

import com.creator.unicornisland.R;
import com.daltaro.activities.ChangePasswordPage;
import com.daltaro.activities.SplashPage;
import com.daltaro.room.web.WebViewActivity;

@Deprecated
public enum Screen2 {

    /**
     * Uses the (int, Class) constructor, so a view id fills the requestCode slot and the fragment
     * class is null; findByRequestCode(R.id.channels) returns this constant.
     */
    CHANNELS(R.id.channels, null),

    ANNOUNCEMENT_VIEW(WebViewActivity.class, 0),

    /** Splash screen **/
    SPLASH(SplashPage.class, 0),

    /** Change password page **/
    CHANGE_PASSWORD(ChangePasswordPage.class, 0, true),

    /**
     * Has neither class, so className is null; only request code 9102 identifies it.
     */
    REFRESH(null, 9102);

    public final Class<? extends Activity> activityClass;
    public final Class<? extends Fragment> fragmentClass;
    public final int requestCode;
    public final String className;

    private Screen2(Class<? extends Activity> clazz, int requestCode) {
        this(clazz, requestCode, null, false);
    }

    private Screen2(Class<? extends Activity> clazz, int requestCode, boolean isPlaylist) {
        this(clazz, requestCode, null, isPlaylist);
    }

    private Screen2(int requestCode, Class<? extends Fragment> clazz) {
        this(null, requestCode, clazz, false);
    }

    /**
     * className takes the activity class name when present and otherwise the fragment class name,
     * for example the full name of SplashPage for SPLASH.
     */
    private Screen2(Class<? extends Activity> activityClass, int requestCode, Class<? extends Fragment> fragmentClass, boolean isPlaylist) {
        this.activityClass = activityClass;
        this.fragmentClass = fragmentClass;
        this.requestCode = requestCode;

        if (activityClass != null) {
            this.className = activityClass.getName();
        } else if (fragmentClass != null) {
            this.className = fragmentClass.getName();
        } else {
            className = null;
        }
    }

    /**
     * ANNOUNCEMENT_VIEW, SPLASH and CHANGE_PASSWORD all use request code 0, so a lookup for 0
     * always returns ANNOUNCEMENT_VIEW, the first one declared.
     */
    public static Screen2 findByRequestCode(int requestCode) {
        Screen2 result = null;
        for (Screen2 screen : values()) {
            if (screen.requestCode == requestCode) {
                result = screen;
                break;
            }
        }
        return result;
    }

    /**
     * Compares by identity. Every constant has a null fragment class, so a null argument returns
     * CHANNELS and any non-null class returns null.
     */
    public static Screen2 findByFragmentClass(Class<? extends Fragment> fragmentClass) {
        Screen2 result = null;
        for (Screen2 screen : values()) {
            if (screen.fragmentClass == fragmentClass) {
                result = screen;
                break;
            }
        }
        return result;
    }
}
