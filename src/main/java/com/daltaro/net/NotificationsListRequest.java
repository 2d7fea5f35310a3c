package com.daltaro.net;

import android.net.Uri;

import com.daltaro.model.NotificationsPayload;

/**
 * Gets a page of notifications from an absolute URL, split into endpoint and path.
 */
public class NotificationsListRequest extends GetRequest<NotificationsPayload> {
    public NotificationsListRequest(String requestUri) {
        super(NotificationsPayload.class, true);
        setRequestUri(Uri.parse(requestUri).getPath());
        setEndPoint(Uri.parse(requestUri).getScheme() + "://" + Uri.parse(requestUri).getHost());
    }
}
