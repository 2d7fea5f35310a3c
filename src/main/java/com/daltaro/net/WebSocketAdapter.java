/*
 * Declares the operations a WebSocket connection offers and the callback through which it reports
 * completion, writability, incoming text and data, pings and pongs, and the results of close and
 * end.
 */
package com.daltaro.net;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;

public interface WebSocketAdapter
{
    void sendMessage(String message);
    void sendMessage(byte[] message);
    void close();
    void ping(String message);
    void end();

    interface Callback
    {
        void onCompleted(Exception e, boolean state);

        void onWriteable();

        void onStringAvailable(String s);

        void onDataAvailable(DataEmitter emitter, ByteBufferList bb);

        void onPingReceived(String s);

        void onPongReceived(String s);

        void onCloseCompletedCallback(Exception ex);

        void onEndCompletedCallback(Exception ex);
    }
}
