/*
 * Fills the WebSocket URL template with the app id, room id and auth token, then creates and sets
 * up a manager that reports to the given callback.
 */
package com.daltaro.net;

public class WebSocket
{
    public WebSocketManager setUp(String webSocketTemplateURL, String authToken, String appId, String roomId,
        WebSocketAdapter.Callback callback)
    {
        String webSocketURL = new UriParser(webSocketTemplateURL).appId(appId)
            .roomId(roomId)
            .authToken(authToken)
            .parse();

        WebSocketManager webSocketManager =
            new WebSocketManager(webSocketURL, "", callback);

        webSocketManager.setupWebSocket();

        return webSocketManager;
    }
}
