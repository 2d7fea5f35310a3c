/*
 * Serializable so it can be stored with the Content; ForumContentRequestFactory is the
 * implementation shown.
 */
package com.daltaro.fragments;

import android.app.Activity;

import java.io.Serializable;

/**
 * Sends a composer post again; kept on the post's Content so a failed post can be retried from the
 * feed.
 */
public interface ForumContentRetry extends Serializable {

    void sendForumContentEvent(Activity activity);
}
