/*
 * Reads build and feature flags from app resources once, when the class is first loaded; every
 * field is static final, so values stay fixed for the life of the process.
 */
package com.daltaro;

import android.content.res.Resources;

import com.creator.unicornisland.R;
import com.daltaro.application.VictoriousApp;

import java.util.Locale;

public class AppConfig {
    private static Resources resources = VictoriousApp.getAppResources();

    public static final boolean debug = resources.getBoolean(R.bool.debug);
    public static final int followPerPage = resources.getInteger(R.integer.follow_per_page);
    public static final String buildNumber = resources.getString(R.string.build_number);
    public static final String buildVersion = resources.getString(R.string.build_version);
    /**
     * Upper-cased with a fixed locale so the result does not vary with device language;
     * UserPreferences passes it to BackendEndpoint.valueOf.
     */
    public static final String buildType = resources.getString(R.string.build_type).toUpperCase(Locale.US);
    public static final boolean isAgeGateEnabled;

    static {
        String resource = resources.getString(R.string.is_age_gate_enabled);
        // Only the exact strings "yes" or "true" enable the age gate; "TRUE" or "1" give false.
        isAgeGateEnabled = "yes".equals(resource) || "true".equals(resource);
    }
}
