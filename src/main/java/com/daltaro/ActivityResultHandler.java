/*
 * Filters activity results and forwards those with request code 64206 to FacebookLoginHelper; a
 * cancelled result or one with no Intent is dropped before any dispatch.
 */
package com.daltaro;

import android.app.Activity;
import android.content.Intent;

import com.daltaro.activities.BaseActivity;
import com.daltaro.utils.FacebookLoginHelper;

public class ActivityResultHandler {

    public void onActivityResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        if (data != null && resultCode != Activity.RESULT_CANCELED) {
            handleResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * Public and unguarded: a direct call skips the null and cancel checks in onActivityResult, so
     * data may be null here.
     */
    public void handleResult(BaseActivity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode == 64206) {
            FacebookLoginHelper.onActivityResult(requestCode, resultCode, data);
        }
    }
}
