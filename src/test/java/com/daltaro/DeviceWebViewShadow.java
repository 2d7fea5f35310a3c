/*
 * A Robolectric shadow that replaces one WebView method. It takes effect only where a test's
 * configuration lists it among its shadows.
 */
package com.daltaro;

import android.os.Bundle;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/**
 * Robolectric's WebView, except that restoreState(null) returns null as a device's WebView does
 * (Robolectric's throws). The web room restores its WebView from the fragment's saved state, which
 * is null the first time the room is shown.
 */
@Implements(WebView.class)
public class DeviceWebViewShadow extends ShadowWebView
{
    @Implementation
    @Override
    protected WebBackForwardList restoreState(Bundle inState)
    {
        // A non-null bundle still goes to Robolectric's own restoreState.
        return inState == null ? null : super.restoreState(inState);
    }
}
