/*
 * Posts an authenticated request for a live stream video session token. The factory fills the
 * sender, session and app ids into the URL template. The constructor splits the result into a path
 * and a scheme-plus-host endpoint.
 */
package com.daltaro.net;

import android.net.Uri;
import android.support.v4.util.ArrayMap;

import com.daltaro.model.festival.VideoSessionToken;

import java.util.Map;

public class LiveStreamVideoTokenRequest extends PostRequest<VideoSessionToken> {

    private LiveStreamVideoTokenRequest(String requestUri) {
        super(VideoSessionToken.class, true);
        setRequestUri(Uri.parse(requestUri).getPath());
        setEndPoint(Uri.parse(requestUri).getScheme() + "://" + Uri.parse(requestUri).getHost());
    }

    @Override
    protected Map<String, String> getParams() {
        // An empty map rather than null, so the POST carries no form fields; every id travels in
        // the URL.
        return new ArrayMap<>();
    }

    public static LiveStreamVideoTokenRequest getTokenRequest(String url, String senderId, String sessionId, String appId) {
        String requestUri = new UriParser(url)
                .userId(senderId).liveStreamSessionId(sessionId).appId(appId).parse();
        return new LiveStreamVideoTokenRequest(requestUri);
    }
}
