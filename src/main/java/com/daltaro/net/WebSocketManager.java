/*
 * Wraps one AndroidAsync websocket and forwards its events to a single Callback. setupWebSocket
 * starts the handshake, and onConnected either reports the failure or wires every socket callback
 * before it publishes the socket and reports success. The send, ping and end methods read the
 * published socket once and do nothing while it is null. close sets a flag so that a handshake
 * finishing later is dropped, and cancels a pending connect.
 */
package com.daltaro.net;

import android.text.TextUtils;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.callback.WritableCallback;
import com.koushikdutta.async.future.Future;
import com.koushikdutta.async.http.AsyncHttpClient;

/**
 * One chat socket connection on AndroidAsync. Every socket event goes to the Callback on the
 * socket thread; the callers keep the connection alive with ping() and open a new manager to
 * reconnect once the connection has failed (onCompleted with false) or closed
 * (onCloseCompletedCallback).
 */
public class WebSocketManager implements WebSocketAdapter
{
    private final String url;
    private final String protocol;
    private final WebSocketAdapter.Callback callback;

    /**
     * Pending handshake, kept only so close can cancel it; set by setupWebSocket and never
     * cleared.
     */
    private Future<com.koushikdutta.async.http.WebSocket> connecting;
    /**
     * Published only after every callback is wired and cleared on close; volatile so callers on
     * other threads see the socket thread's writes.
     */
    private volatile com.koushikdutta.async.http.WebSocket webSocket;
    /**
     * Never reset, so calling setupWebSocket again after close only drops the new socket.
     */
    private volatile boolean closed;

    /**
     * @param url      ws, wss, http or https URL of the socket.
     * @param protocol Sub-protocol to ask for; empty or null asks for none.
     * @param callback Receives the socket events.
     */
    public WebSocketManager(String url, String protocol, WebSocketAdapter.Callback callback)
    {
        this.url = url;
        this.protocol = TextUtils.isEmpty(protocol) ? null : protocol;
        this.callback = callback;
    }

    /**
     * Starts connecting; the outcome arrives in Callback.onCompleted.
     */
    public void setupWebSocket()
    {
        // Call this once per manager: a second call replaces connecting, and close can cancel only
        // the handshake held there.
        connecting = AsyncHttpClient.getDefaultInstance().websocket(url, protocol,
            new AsyncHttpClient.WebSocketConnectCallback()
            {
                @Override
                public void onCompleted(Exception ex, com.koushikdutta.async.http.WebSocket socket)
                {
                    onConnected(ex, socket);
                }
            });
    }

    private void onConnected(Exception ex, final com.koushikdutta.async.http.WebSocket socket)
    {
        // A null socket without an exception also counts as failure; onCompleted then gets a null
        // exception and false.
        if (ex != null || socket == null)
        {
            callback.onCompleted(ex, false);
            return;
        }

        // Closed while the handshake was under way: the new connection is dropped at once.
        if (closed)
        {
            // No callback of this class is attached to this socket yet, so this close is not
            // forwarded and onCompleted is not called.
            socket.close();
            return;
        }

        // All callbacks are set before webSocket is published below, so once other threads can
        // send, every event already has a forwarder.
        socket.setStringCallback(new com.koushikdutta.async.http.WebSocket.StringCallback()
        {
            @Override
            public void onStringAvailable(String s)
            {
                callback.onStringAvailable(s);
            }
        });
        socket.setDataCallback(new DataCallback()
        {
            @Override
            public void onDataAvailable(DataEmitter emitter, ByteBufferList bb)
            {
                // The Callback has to consume or copy bb during this call, because the buffer is
                // recycled as soon as it returns.
                callback.onDataAvailable(emitter, bb);
                // Whatever the callback left unread is dropped, or the socket would stall on it.
                bb.recycle();
            }
        });
        socket.setPongCallback(new com.koushikdutta.async.http.WebSocket.PongCallback()
        {
            @Override
            public void onPongReceived(String s)
            {
                callback.onPongReceived(s);
            }
        });
        socket.setWriteableCallback(new WritableCallback()
        {
            @Override
            public void onWriteable()
            {
                callback.onWriteable();
            }
        });
        socket.setClosedCallback(new CompletedCallback()
        {
            @Override
            public void onCompleted(Exception ex)
            {
                // Cleared before the Callback runs, so sends made from inside
                // onCloseCompletedCallback are dropped.
                webSocket = null;
                callback.onCloseCompletedCallback(ex);
            }
        });
        socket.setEndCallback(new CompletedCallback()
        {
            @Override
            public void onCompleted(Exception ex)
            {
                callback.onEndCompletedCallback(ex);
            }
        });

        // Published before onCompleted, so the Callback may already send from within
        // onCompleted(null, true).
        webSocket = socket;
        callback.onCompleted(null, true);
    }

    @Override
    public void sendMessage(String message)
    {
        // Read once into a local so a close on the socket thread cannot null it between the check
        // and the send; messages sent while unconnected are dropped without notice.
        com.koushikdutta.async.http.WebSocket socket = webSocket;
        if (socket != null)
        {
            socket.send(message);
        }
    }

    @Override
    public void sendMessage(byte[] message)
    {
        com.koushikdutta.async.http.WebSocket socket = webSocket;
        if (socket != null)
        {
            socket.send(message);
        }
    }

    /**
     * Sends a ping frame carrying the message; the server's pong goes to onPongReceived.
     */
    @Override
    public void ping(String message)
    {
        com.koushikdutta.async.http.WebSocket socket = webSocket;
        if (socket != null)
        {
            socket.ping(message);
        }
    }

    /**
     * Closes the connection; the close is reported through onCloseCompletedCallback, also when the
     * connection was still being set up.
     */
    @Override
    public void close()
    {
        // Set first, so a handshake that completes after this point is closed in onConnected
        // instead of being published.
        closed = true;
        com.koushikdutta.async.http.WebSocket socket = webSocket;
        if (socket != null)
        {
            socket.close();
        }
        else if (connecting != null && connecting.cancel())
        {
            // Reported here only if the cancel took effect; once the handshake future has
            // completed, cancel returns false and this branch reports nothing.
            callback.onCloseCompletedCallback(null);
        }
    }

    @Override
    public void end()
    {
        com.koushikdutta.async.http.WebSocket socket = webSocket;
        if (socket != null)
        {
            socket.end();
        }
    }
}
