/*
 * Holds one shared set of pay gate tracking values (screen id, trigger, optional content id) and
 * turns them into a tracking URI. Callers set the screen first and the trigger after it.
 * buildTrackingUri then reads the values once and clears them.
 */
package com.daltaro.paygate;

import android.util.Log;

import com.daltaro.AppUtils;
import com.daltaro.net.UriParser;

public class PayGateTracker {
    private static final String logTag = PayGateTracker.class.getSimpleName();
    /**
     * Created on the first getInstance call and then shared by every caller in the process, so
     * values set in one place are read in another.
     */
    private static PayGateTracker instance;
    String screenId;
    String trigger;
    String contentId;

    public static PayGateTracker getInstance() {
        if (instance==null) {
            instance = new PayGateTracker();
       }
        return instance;
    }

    /**
     * A new screen clears trigger and content id, so a trigger set for an earlier screen never
     * pairs with this one.
     */
    public void setScreenId(String theScreenId) {
        screenId = theScreenId;
        trigger = null;
        contentId = null;
        // invalidate former trigger
    }

    public void setTriggerAndContent(String theTrigger, String theContentId) {
        trigger = theTrigger;
        contentId = theContentId;
    }

    public void setTrigger(String trigger) {
        setTriggerAndContent(trigger, null);
    }

    private void reset() {
        screenId = null;
        trigger = null;
        contentId = null;
    }

    /**
     * Both screen id and trigger must be non-empty, otherwise the result is "". A null content id
     * becomes "". Every call resets all three fields, even when it fails, so each set of values
     * builds at most one URI.
     */
    public String buildTrackingUri(String baseUri) {
        String trackingUri;

        if (!AppUtils.isEmpty(screenId) && !AppUtils.isEmpty(trigger)) {
            trackingUri = new UriParser(baseUri).screenId(screenId).trigger(trigger)
                    .contentId(contentId != null ? contentId : "").parse();

            reset();
        } else {
            Log.e(logTag, "Tracking Data is incomplete: screenId: "+screenId+" trigger: "+trigger);
            trackingUri = "";
            reset();
        }
        // screenId and trigger must be unset
        return trackingUri;
    }

}
