/*
 * Static helper that puts the content and source on a CinemaActivity intent and starts it; the
 * private constructor keeps it from being instantiated.
 */
package com.daltaro.cinema;

import android.content.Context;
import android.app.Activity;
import android.content.Intent;

import com.daltaro.model.festival.ViewedContent;

/**
 * Opens the content viewer on one item; the source names the feed it was opened from and becomes
 * the %%CONTEXT%% of the viewer's paging requests.
 */
public final class CinemaLauncher
{
    private CinemaLauncher()
    {
    }

    public static void launch(Context context, ViewedContent viewedContent, String source)
    {
        Intent intent = new Intent(context, CinemaActivity.class);
        intent.putExtra(CinemaActivity.EXTRA_VIEWED_CONTENT, viewedContent);
        intent.putExtra(CinemaActivity.EXTRA_SOURCE, source);
        // A context that is not an Activity, such as an application or service context, has no
        // task to join, so Android requires FLAG_ACTIVITY_NEW_TASK to start the activity.
        if (!(context instanceof Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
