/*
 * Settings entry that opens one of two static pages in WebViewActivity when clicked: terms of
 * service are fetched over the network and shown as HTML, while the privacy page is opened from
 * the URL in the model's init data. The preference key picks the page. Only the two-argument
 * constructor, the one used when the preference is inflated from XML, registers the click
 * listener. Every launch goes through the same shared intent field, started from the context
 * returned by ContextProvider.
 */
package com.daltaro.preferences;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;

import com.daltaro.AppHelper;
import com.daltaro.ContextProvider;
import com.daltaro.model.Model;
import com.daltaro.net.Requests;
import com.daltaro.request.RequestError;
import com.daltaro.request.callback.RequestCallback;
import com.daltaro.room.web.WebViewActivity;

public class StaticContentPreference extends Preference implements Preference.OnPreferenceClickListener, RequestCallback {
    public enum PageType {
        tos,
        privacy
    }

    /**
     * Taken from ContextProvider when the object is built, not from the context passed to the
     * constructor.
     */
    private Context context = ContextProvider.getInstance().getContext();
    private Intent intent = new Intent(context, WebViewActivity.class);

    public StaticContentPreference(Context context) {
        super(context);
    }

    public StaticContentPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // The key must be exactly "tos" or "privacy", matched case-sensitively; any other key
        // makes valueOf throw IllegalArgumentException.
        PageType pageType = PageType.valueOf(preference.getKey());
        switch (pageType) {
            case tos:
                Requests.getTos(this);
                break;
            case privacy:
                openUrl(Model.getInstance().getInitData().getPrivacyUrl());
                break;
        }
        // Returning false leaves the click unhandled here, so the default preference click
        // handling still runs.
        return false;
    }

    @Override
    public void onSuccess(Object object) {
        showHtml((String) object);
    }

    @Override
    public void onFailure(Throwable error) {
        // Routes generic failures to the RequestError overload; the cast needs the error to be a
        // RequestError.
        onFailure((RequestError) error);
    }

    @Override
    public void onFailure(RequestError error) {
        AppHelper.handleError(error);
    }

    public void showHtml(String html) {
        intent.putExtra("html", html);
        // The stored context is not necessarily an Activity, and Android requires this flag to
        // start an activity from a non-Activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void openUrl(String url) {
        intent.putExtra("url", url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
