/*
 * Runs the live-room chat over a WebSocket: connect asks for a chat token, the token callback
 * builds the socket, and socket callbacks become numeric event codes that dispatchMessage handles
 * on the calling thread. Incoming JSON is parsed into chat, reaction or error payloads and handed
 * to the view, mostly through runOnUIThread, while outgoing chats and reactions are wrapped as
 * TO_SERVER content. Three Handler subclasses keep the timed work: a 15-second ping loop, a
 * one-shot reconnect after a random delay, and a 3-second check that shows the disconnected state
 * if no connection has opened. The disconnecting flag, set by shutdown or setConnected(false),
 * keeps socket closures from scheduling reconnects.
 */
package com.daltaro.room.livestream;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.daltaro.AppUtils;
import com.daltaro.UserPreferences;
import com.daltaro.api.ApiException;
import com.daltaro.api.callback.WeakCallerCallback;
import com.daltaro.model.Model;
import com.daltaro.model.festival.ForumChat;
import com.daltaro.model.festival.ForumContent;
import com.daltaro.model.festival.ForumPayload;
import com.daltaro.model.festival.ForumReaction;
import com.daltaro.model.festival.ForumVUID;
import com.daltaro.model.festival.NetworkResources;
import com.daltaro.model.festival.Token;
import com.daltaro.net.Requests;
import com.daltaro.net.WebSocket;
import com.daltaro.net.WebSocketAdapter;
import com.daltaro.net.WebSocketManager;
import com.daltaro.parsers.Parsers;
import com.daltaro.net.TrackingRequest;
import com.google.gson.JsonParseException;

import java.lang.ref.WeakReference;

public class LiveChatPresenter
{
    /**
     * Placed as the source of the VUID on each chat this presenter sends.
     */
    private final String clientId;
    private final NetworkResources networkResources;
    /**
     * Null until a chat token arrives and again after closeSocket; sendChat, sendReaction and the
     * ping loop act only while it is set.
     */
    WebSocketManager socket;
    /**
     * The socket callback and the three handlers below reach the presenter only through weak
     * references, so their queued messages and callbacks do nothing once it has been collected.
     */
    WebSocketCallback socketCallback = new WebSocketCallback(this);
    ChatTokenCallback tokenCallback = new ChatTokenCallback(this);
    PingHandler pingHandler = new PingHandler(this);
    ReconnectHandler reconnectHandler = new ReconnectHandler(this);
    private ConnectionStateHandler stateHandler = new ConnectionStateHandler(this);
    LiveRoomView view;
    /**
     * Set true when the socket opens (event 0) and also by event 14; ConnectionStateHandler reads
     * it to decide whether to show the disconnected state.
     */
    boolean connected;
    /**
     * True from disconnect until setConnected(true); while set, closeSocket neither drops the
     * socket nor schedules a reconnect.
     */
    boolean disconnecting = false;
    /**
     * Reset to 0 on every successful open and advanced after each chat sent, so the first chat on
     * a new connection carries 0.
     */
    int sequence;
    private String roomId;
    private String token;
    private Model model;

    public LiveChatPresenter(final String clientId, final String roomId, NetworkResources networkResources, LiveRoomView view)
    {
        this.clientId = clientId;
        this.roomId = roomId;
        this.networkResources = networkResources;
        this.view = view;
        model = Model.getInstance();
        // The model's init data must already be available here, since the error toast style is
        // read once at construction.
        view.stylizeErrorView(model.getInitData().getErrorToast());
    }

    private void connect()
    {
        // When not yet connected, an empty message is queued on stateHandler for 3000 ms; if the
        // socket has still not opened by then, the view gets the same notice as for a closed
        // socket. When already connected, that notice is sent at once.
        if (!connected)
        {
            Message message = new Message();
            stateHandler.sendMessageDelayed(message, 3000);
        }
        else
        {
            notifyWebsocketState(view, true);
        }
        // The token request goes out in both cases; its callback replaces socket with a newly
        // set-up one.
        String baseUrl = networkResources.getAuthURL();
        Requests.getChatToken(tokenCallback, baseUrl, model.getUserLogin().getId());
    }

    /**
     * These Messages are never posted to a Handler; they only carry an event code in what and a
     * payload in obj, and are handled synchronously on whichever thread raised the event. Codes: 0
     * socket opened, 3 text frame, 1 close completed, 2 end completed, 30 parsed chat, 4
     * disconnect request, 14 failure or server error.
     */
    private void dispatchMessage(Message msg)
    {
        switch (msg.what)
        {
        case 0:
            // Opening starts the ping loop, drops any pending reconnect and restarts the chat
            // sequence; false tells the view the link is up.
            startPing();
            cancelReconnect();
            sequence = 0;
            connected = true;
            notifySocketConnection(view, true);
            notifyWebsocketState(view, false);
            break;
        case 3:
            onSocketData((String) msg.obj);
            break;
        case 1:
            // After a close completes, closeSocket queues a reconnect unless disconnecting is set.
            closeSocket();
            notifySocketConnection(view, false);
            notifyWebsocketState(view, true);
            stopPing();
            break;
        case 2:
            // An ended stream closes the current socket but neither clears the field nor schedules
            // a reconnect itself.
            if (socket != null)
            {
                socket.close();
            }
            break;
        case 30:
            // The chat is shown through runOnUIThread rather than on the thread that parsed it.
            final ForumChat chat = (ForumChat) msg.obj;
            view.runOnUIThread(new Runnable()
            {
                @Override
                public void run()
                {
                    view.displaySocketMessage(chat);
                }
            });
            break;
        case 4:
            // Reached from disconnect; the socket field stays set here.
            if (socket != null)
            {
                socket.close();
            }
            break;
        case 14:
            // Setting connected here keeps a pending 3-second check in ConnectionStateHandler
            // silent, and the disconnected notice is sent directly instead; closeSocket then
            // schedules a reconnect unless disconnecting is set.
            stopPing();
            connected = true;
            notifyWebsocketState(view, true);
            closeSocket();
            break;
        }
    }

    /**
     * This and the next two helpers build a fresh Message and dispatch it immediately, with a
     * string or a chat as payload where given.
     */
    private void sendEvent(int what)
    {
        Message msg = createMessage(what);
        dispatchMessage(msg);
    }

    private void sendStringEvent(int what, String s)
    {
        Message msg = createMessage(what);
        msg.obj = s;
        dispatchMessage(msg);
    }

    private void sendChatEvent(int what, ForumChat object)
    {
        Message msg = createMessage(what);
        msg.obj = object;
        dispatchMessage(msg);
    }

    private Message createMessage(int what)
    {
        Message m = new Message();
        m.what = what;
        return m;
    }

    private void disconnect()
    {
        // The flag is set first so that the close started by event 4, and any event 1 or 14 that
        // follows, schedules no reconnect; cancel then stops a reconnect that is already pending.
        disconnecting = true;
        sendEvent(4);
        reconnectHandler.cancel();
    }

    private void reconnect()
    {
        connect();
    }

    /**
     * Wraps the chat as a CHAT payload inside TO_SERVER content whose VUID holds the sequence and
     * clientId, sends it, and echoes it to the view straight away on the calling thread. With no
     * socket the chat is dropped without notice.
     */
    public void sendChat(ForumChat chat)
    {
        if (socket != null)
        {
            ForumPayload payload = new ForumPayload();
            payload.setChat(chat);
            payload.setType("CHAT");
            ForumVUID vuid = new ForumVUID();
            // Post-increment: with sequence at 0, this chat carries 0 and the next one carries 1.
            vuid.setSequence(sequence++);
            vuid.setSource(clientId);
            ForumContent content = new ForumContent();
            content.setToServer(payload);
            content.setType("TO_SERVER");
            content.setVuid(vuid);
            String json = Parsers.convertToJson(content);
            socket.sendMessage(json);
            view.displaySocketMessage(chat);
        }
    }

    /**
     * Reactions carry no VUID and do not advance sequence; with no socket they are dropped.
     */
    public void sendReaction(ForumReaction reaction)
    {
        if (socket != null)
        {
            ForumPayload payload = new ForumPayload();
            payload.setReaction(reaction);
            payload.setType("REACTION");
            ForumContent content = new ForumContent();
            content.setToServer(payload);
            content.setType("TO_SERVER");
            String json = Parsers.convertToJson(content);
            socket.sendMessage(json);
        }
    }

    /**
     * socket is cleared before old.close() so a later event 1 finds nothing left to close, and
     * isActive keeps a second reconnect from being queued while one is still pending.
     */
    private void closeSocket()
    {
        if (!disconnecting)
        {
            WebSocketManager old = socket;
            socket = null;
            if (old != null)
            {
                old.close();
            }
            if (!reconnectHandler.isActive())
            {
                reconnectHandler.scheduleReconnect();
            }
        }
    }

    /**
     * Only content of type TO_CLIENT is acted on, and payload types other than CHAT, ERROR and
     * REACTION are ignored; a JsonParseException drops the frame and is reported as a tracking
     * ping.
     */
    private void onSocketData(final String data)
    {
        try
        {
            ForumContent content = Parsers.parseSocketData(ForumContent.class, data);
            if ("TO_CLIENT".equals(content.getType()))
            {
                ForumPayload toClient = content.getToClient();
                switch (toClient.getType())
                {
                case "CHAT":
                    handleChat(toClient);
                    break;
                case "ERROR":
                    handleError(toClient);
                    break;
                case "REACTION":
                    handleReaction(toClient);
                    break;
                }
            }
        }
        catch (JsonParseException e)
        {
            Requests.sendTrackingPingForAppError(TrackingRequest.CLIENT_ERROR_FAILED_SOCKET_PARSING, "Was not able to parse the socket payload");
        }
    }

    private void handleReaction(ForumPayload payload)
    {
        // The view is updated only for a reaction with a heart whose count is nonzero; a heart
        // with count 0 is dropped.
        if (payload != null && payload.getReaction() != null && view != null)
        {
            final ForumReaction reaction = payload.getReaction();
            if (reaction.geHeart() != null && reaction.geHeart().getCount() != 0)
            {
                view.runOnUIThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        view.updateFanReaction(reaction);
                    }
                });
            }
        }
    }

    private void handleChat(ForumPayload payload)
    {
        if (payload != null && payload.getChat() != null)
        {
            ForumChat chat = payload.getChat();
            // Chats with empty text are skipped; the rest take the payload's server time as their
            // timestamp and go out as event 30.
            if (!AppUtils.isEmpty(chat.getText()))
            {
                chat.setTimeStamp(payload.getServerTime());
                sendChatEvent(30, chat);
            }
        }
    }

    private void handleError(ForumPayload payload)
    {
        if (payload != null && payload.getError() != null)
        {
            // Error codes map to tracking values: 10 becomes 70, while 20, 30, 40 and 50 keep
            // their value. Any other code leaves -1, so nothing is closed or reported. Example:
            // code 10 sends event 14, which closes the socket and schedules a reconnect, then
            // sends a tracking ping with 70.
            int value = -1;
            switch (payload.getError().getCode())
            {
            case 10:
                value = 70;
                break;
            case 20:
                value = 20;
                break;
            case 30:
                value = 30;
                break;
            case 40:
                value = 40;
                break;
            case 50:
                value = 50;
                break;
            }
            if (value != -1)
            {
                // close connection
                sendEvent(14);

                Requests.sendTrackingPingForAppError(value, "");
            }
        }
    }

    private void startPing()
    {
        if (pingHandler != null)
        {
            pingHandler.startPing();
        }
    }

    private void cancelReconnect()
    {
        if (reconnectHandler != null)
        {
            reconnectHandler.cancel();
        }
    }

    private void stopPing()
    {
        if (pingHandler != null)
        {
            pingHandler.stopPing();
        }
    }

    /**
     * Same path as setConnected(false).
     */
    public void shutdown()
    {
        disconnect();
    }

    /**
     * true starts a new token request and then clears disconnecting, so later closures can
     * reconnect again; false runs disconnect.
     */
    public void setConnected(boolean connected)
    {
        if (connected)
        {
            reconnect();
            disconnecting = false;
        }
        else
        {
            disconnect();
        }
    }

    /**
     * Calls the view directly on the main thread and otherwise posts the call through
     * runOnUIThread. true is passed while the socket is down or failing, false once it has opened.
     */
    private static void notifyWebsocketState(final LiveRoomView view, final boolean connected)
    {
        if (Looper.getMainLooper().getThread() == Thread.currentThread())
        {
            view.onWebsocketStateChanged(connected);
        }
        else
        {
            view.runOnUIThread(new Runnable()
            {

                @Override
                public void run()
                {
                    view.onWebsocketStateChanged(connected);
                }

            });
        }
    }

    /**
     * Same thread check as notifyWebsocketState; enabled chooses between socketConnectionEnabled
     * and socketConnectionDisabled.
     */
    private static void notifySocketConnection(final LiveRoomView view, final boolean enabled)
    {
        if (Looper.getMainLooper().getThread() == Thread.currentThread())
        {
            if (enabled)
            {
                view.socketConnectionEnabled();
            }
            else
            {
                view.socketConnectionDisabled();
            }
        }
        else
        {
            view.runOnUIThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (enabled)
                    {
                        view.socketConnectionEnabled();
                    }
                    else
                    {
                        view.socketConnectionDisabled();
                    }
                }

            });
        }
    }

    /**
     * One-shot delayed reconnect, where stopped serves both as the cancel flag and as the state
     * that isActive reports.
     */
    static class ReconnectHandler extends Handler
    {
        private final WeakReference<LiveChatPresenter> owner;
        private boolean stopped;

        ReconnectHandler(LiveChatPresenter owner)
        {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg)
        {
            LiveChatPresenter presenter = owner.get();
            if (presenter == null)
            {
                stopped = true;
            }
            // stopped is set before connect, so isActive turns false once the reconnect has fired;
            // cancel only flips the flag, so a queued message still arrives but does nothing.
            if (!stopped)
            {
                stopped = true;
                presenter.connect();
            }
        }

        private void cancel()
        {
            this.stopped = true;
        }

        void scheduleReconnect()
        {
            // Random delay between 1 and 11 seconds
            int range = (int) (Math.random() * 10000) + 1000;
            // Math.random() lies in [0, 1), which gives 1000 to 10999 ms; for example 0.25 gives
            // 2500 + 1000 = 3500 ms.
            stopped = false;
            sendMessageDelayed(obtainMessage(0), range);
        }

        protected boolean isActive()
        {
            return !stopped;
        }
    }

    /**
     * Handles the message connect queues for 3000 ms; it shows the disconnected state only if the
     * presenter still exists and connected is still false.
     */
    private static class ConnectionStateHandler extends Handler
    {
        private final WeakReference<LiveChatPresenter> owner;

        private ConnectionStateHandler(LiveChatPresenter owner)
        {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg)
        {
            LiveChatPresenter presenter = owner.get();
            if (presenter != null)
            {
                if (!presenter.connected)
                {
                    notifyWebsocketState(presenter.view, true);
                }
            }
        }
    }

    /**
     * Receives the chat token result through WeakCallerCallback, casting the response to Token and
     * the caller to LiveChatPresenter.
     */
    static class ChatTokenCallback extends WeakCallerCallback
    {
        public void onTokenReceived(Token token, LiveChatPresenter presenter)
        {
            // The token is stored, then a socket is set up from the socket URL, that token, the
            // app ID from preferences, the room ID and the shared socketCallback; the returned
            // manager becomes socket.
            presenter.token = token.getToken();
            String userId = UserPreferences.getInstance().getAppId();
            presenter.socket = new WebSocket().setUp(presenter.networkResources.getSocketURL(), presenter.token, userId, presenter.roomId, presenter.socketCallback);
        }

        public void onTokenFailed(ApiException exception, LiveChatPresenter presenter)
        {
            // A failed token request takes the event 14 path, so the view shows the disconnected
            // state and a reconnect is scheduled unless disconnecting is set.
            presenter.sendEvent(14);
            AppUtils.handleError(exception);
        }

        @Override
        public void onFailureCalled(ApiException exception, Object caller)
        {
            onTokenFailed(exception, (LiveChatPresenter) caller);
        }

        @Override
        public void onSuccessCalled(Object response, Object caller)
        {
            onTokenReceived((Token) response, (LiveChatPresenter) caller);
        }

        ChatTokenCallback(LiveChatPresenter owner)
        {
            super(owner);
        }
    }

    /**
     * startPing queues an immediate message, and each handled message pings and queues the next
     * one 15000 ms later; stopPing sets stopped so the next message ends the loop without
     * rescheduling.
     */
    static class PingHandler extends Handler
    {
        private final WeakReference<LiveChatPresenter> owner;
        private boolean stopped;

        private PingHandler(LiveChatPresenter owner)
        {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void handleMessage(Message msg)
        {
            LiveChatPresenter presenter = owner.get();
            if (presenter == null)
            {
                stopped = true;
            }
            if (!stopped)
            {
                sendPing(presenter);
                sendMessageDelayed(obtainMessage(0), 15 * 1000);
            }
        }

        void stopPing()
        {
            stopped = true;
        }

        void startPing()
        {
            stopped = false;
            sendEmptyMessage(0);
        }

        private void sendPing(LiveChatPresenter presenter)
        {
            // With no socket the ping is skipped, but the loop keeps running.
            if (presenter.socket != null)
            {
                presenter.socket.ping("ping");
            }
        }
    }

    /**
     * Turns socket callbacks into the event codes of dispatchMessage: completion 0 on success or
     * 14 on failure, text 3, close 1 and end 2.
     */
    static class WebSocketCallback implements WebSocketAdapter.Callback
    {
        private final WeakReference<LiveChatPresenter> owner;

        public WebSocketCallback(LiveChatPresenter owner)
        {
            this.owner = new WeakReference<>(owner);
        }

        @Override
        public void onCompleted(Exception e, boolean success)
        {
            LiveChatPresenter presenter = owner.get();
            if (presenter != null)
            {
                if (success)
                {
                    presenter.sendEvent(0);
                }
                else
                {
                    presenter.sendEvent(14);
                }
            }
        }

        @Override
        public void onStringAvailable(String s)
        {
            LiveChatPresenter presenter = owner.get();
            if (presenter != null)
            {
                presenter.sendStringEvent(3, s);
            }
        }

        @Override
        public void onCloseCompletedCallback(Exception exception)
        {
            LiveChatPresenter presenter = owner.get();
            if (presenter != null)
            {
                presenter.sendEvent(1);
                if (exception != null)
                {
                    // The exception is only printed; event 1 has already been sent whether or not
                    // one occurred.
                    exception.printStackTrace();
                }
            }

        }

        @Override
        public void onEndCompletedCallback(Exception ex)
        {
            LiveChatPresenter presenter = owner.get();
            if (presenter != null)
            {
                presenter.sendEvent(2);
            }
        }

        // Any event not required will not be handled
        @Override
        public void onDataAvailable(DataEmitter emitter, ByteBufferList byteBufferList)
        {
        }

        @Override
        public void onPingReceived(String s)
        {
        }

        @Override
        public void onPongReceived(String s)
        {
        }

        @Override
        public void onWriteable()
        {
        }
    }
}
