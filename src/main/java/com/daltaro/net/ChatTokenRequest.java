/*
 * Builds a POST for a chat token. The factory fills the user id into url through UriParser. The
 * constructor then splits that result into a path and a scheme-plus-host endpoint.
 */
package com.daltaro.net;

import android.net.Uri;
import android.support.v4.util.ArrayMap;

import com.daltaro.model.festival.Token;

import java.util.Map;

/**
 * Post request for getting chat token
 */
public class ChatTokenRequest extends PostRequest<Token> {
    /**
     * Holds the full parsed URL from the factory, not a bare id.
     */
    private final String mUserId;

    /**
     * @param userId request url that contains the user id
     */
    private ChatTokenRequest(String userId) {
        super(Token.class, true);
        mUserId = userId;
        setRequestUri(Uri.parse(userId).getPath());
        setEndPoint(Uri.parse(userId).getScheme() + "://" + Uri.parse(userId).getHost());
    }

    /**
     * Returns an empty map rather than null, so no body fields are sent.
     */
    @Override
    protected Map<String, String> getParams() {

        return new ArrayMap<>();
    }

    public static ChatTokenRequest getTokenRequest(String url, String userId) {
        final String uriPath = new UriParser(url).userId(userId).parse();
        return new ChatTokenRequest(uriPath);
    }
}
