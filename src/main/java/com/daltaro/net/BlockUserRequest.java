/*
 * Posts a block request to the parsed path of url with the user id added as a query parameter. It
 * sends no body parameters.
 */
package com.daltaro.net;

import java.util.Map;

/**
 * Request to block the user
 */
public class BlockUserRequest extends PostRequest<Object> {

    private static final String USER_ID_PARAM = "?user_id=";
    String parsedUrl;

    public BlockUserRequest(String userId, String url) {
        super(Object.class, true);
        final String uriPath = new UriParser(url).parse();
        setRequestUri(uriPath);

        StringBuilder endPoint = new StringBuilder(uriPath);
        endPoint.append(USER_ID_PARAM);
        endPoint.append(userId);
        parsedUrl = endPoint.toString();
    }

    /**
     * Returns only path and query, with no endpoint prefix, unlike the default. For example, path
     * /api/block and id 42 give /api/block?user_id=42.
     */
    @Override
    public String prepareUrlString() {
        return parsedUrl;
    }

    @Override
    protected Map<String, String> getParams() {
        return null;
    }
}
