/*
 * Builds a POST that names a target user in its body, splitting the given URL into a
 * scheme-and-host endpoint and a path.
 */
package com.daltaro.net;

import android.net.Uri;
import android.support.v4.util.ArrayMap;

import java.util.Map;

public class VoteUserRequest extends PostRequest<Object>
{
    private static final String PARAM_NAME_TARGET_USER_ID = "target_user_id";

    private final String userId;

    public VoteUserRequest(String userId, String urlString)
    {
        super(Object.class, false);
        this.userId = userId;
        this.setRequestUri(Uri.parse(urlString).getPath());
        this.setEndPoint(Uri.parse(urlString).getScheme() + "://" + Uri.parse(urlString).getHost());
    }

    @Override
    protected Map<String, String> getParams()
    {
        Map<String, String> params = new ArrayMap<>();

        // A null user id gives an empty map rather than null, so no target parameter is sent.
        if (userId != null)
        {
            params.put(PARAM_NAME_TARGET_USER_ID, userId);
        }

        return params;
    }
}
