/*
 * Runs a chat session over a web socket for a VIP screen: connect() requests a chat token,
 * TokenCallback opens the socket with it, and SocketCallback turns each socket event into a
 * message on MessageHandler. MessageHandler is where shared state such as socketManager,
 * messageSequence and socketHasAnswered changes and where the UI listeners are called. Incoming
 * text is parsed by handleSocketData, whose helpers post a second message for each chat, refresh,
 * answer, clear or error. Outgoing chats from the composer go through ComposerSendListener and the
 * same handler to sendChat. When the socket closes or fails, onSocketClosed drops it and
 * ReconnectHandler calls connect() again unless stop() has set stopped, and PingHandler pings
 * every 15 seconds from SOCKET_ONOPEN until SOCKET_ONCLOSED.
 */
package com.daltaro.utils;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.animation.Animation;

import com.daltaro.UserPreferences;
import com.daltaro.AppUtils;
import com.daltaro.api.ApiException;
import com.daltaro.api.ReplyClickListener;
import com.daltaro.api.callback.WeakCallerCallback;
import com.daltaro.chat.ForumChatFragment;
import com.daltaro.composer.ComposerFragment;
import com.daltaro.fragments.StageFragment;
import com.daltaro.model.Model;
import com.daltaro.model.Reply;
import com.daltaro.model.festival.ForumAnswer;
import com.daltaro.model.festival.ForumChat;
import com.daltaro.model.festival.ForumContent;
import com.daltaro.model.festival.ForumPayload;
import com.daltaro.model.festival.ForumRefresh;
import com.daltaro.model.festival.ForumVUID;
import com.daltaro.model.festival.NetworkResources;
import com.daltaro.model.festival.Token;
import com.daltaro.model.festival.UserLogin;
import com.daltaro.net.Requests;
import com.daltaro.net.WebSocket;
import com.daltaro.net.WebSocketAdapter;
import com.daltaro.net.WebSocketManager;
import com.daltaro.parsers.Parsers;
import com.daltaro.room.vipchat.VipView;
import com.daltaro.utils.ForumCallbacks.ForumChatListener;
import com.daltaro.utils.ForumCallbacks.ForumErrorListener;
import com.daltaro.utils.ForumCallbacks.ForumListener;
import com.daltaro.utils.ForumCallbacks.ForumStageListener;
import com.daltaro.utils.ForumCallbacks.ForumStageUpdateListener;
import com.daltaro.net.TrackingRequest;

import java.lang.ref.WeakReference;

public class ForumChatController implements ReplyClickListener
{
    private static final String LOG_TAG = ForumChatController.class.getName();

    /**
     * Every helper here keeps only a WeakReference to this controller, so a pending delayed
     * message or socket callback does not keep it alive; each checks for null and does nothing
     * once it is gone. The Handler subclasses use the no-argument constructor, which binds them to
     * the Looper of the thread that creates the controller.
     */
    MessageHandler messageHandler = new MessageHandler(this);
    ControllerEventsListener eventsListener = new ControllerEventsListener(this);
    private final ComposerSendListener composerListener = new ComposerSendListener(this);
    SocketCallback socketCallback = new SocketCallback(this);
    private final TokenCallback tokenCallback = new TokenCallback(this);
    private final PingHandler pingHandler = new PingHandler(this);
    ReconnectHandler reconnectHandler = new ReconnectHandler(this);
    private ErrorToastHandler errorToastHandler = new ErrorToastHandler(this);

    /**
     * Null until TokenCallback.onTokenReceived stores it, and null again after onSocketClosed
     * clears it; every use checks for null first.
     */
    WebSocketManager socketManager;

    /**
     * stageContent gets owner chats, creator answers, refreshes and clears; chatListener gets
     * everyone else's chats; replyListener gets reply clicks and the stage open and close calls.
     */
    ForumStageUpdateListener stageContent;
    ForumListener chatListener;
    private final ForumStageListener replyListener;

    private final NetworkResources resources;
    private final String sourceId;

    UserLogin userLogin;
    VipView vipChatView;

    private String clientId;
    /**
     * Sequence number for outgoing vuids, reset to 0 on each SOCKET_ONOPEN and post-incremented in
     * sendChat.
     */
    int messageSequence;
    /**
     * Token from the last successful token request, passed to WebSocket.setUp().
     */
    private String authToken;
    /**
     * Server time from the most recent ordinary REFRESH payload, passed with each refresh to
     * stageContent.
     */
    private long serverTime;
    /**
     * Set once the socket has opened or failed, and nothing shown sets it back to false. connect()
     * and ErrorToastHandler read it to decide whether the error toast shows now or after a delay.
     */
    boolean socketHasAnswered;
    /**
     * Set by stop() and cleared nowhere in this class; once true, onSocketClosed neither clears
     * socketManager nor schedules a reconnect.
     */
    boolean stopped = false;

    /**
     * vipView must be non-null, since setToolBar() is called on it right away. create() builds
     * instances this way and also wires the composer to them.
     */
    ForumChatController(ForumStageUpdateListener stageContent, ForumListener chatListener, ForumStageListener replyListener, String sourceId, String clientId, NetworkResources resources, UserLogin userLogin, VipView vipView)
    {
        this.stageContent = stageContent;
        this.chatListener = chatListener;
        this.replyListener = replyListener;
        this.sourceId = sourceId;
        this.clientId = clientId;
        this.resources = resources;
        this.vipChatView = vipView;
        this.userLogin = userLogin;
        vipChatView.setToolBar();
    }


    /**
     * Starts one connection attempt whose outcome arrives later through TokenCallback and
     * SocketCallback. On the first attempt the error toast is only queued: ErrorToastHandler shows
     * it after 1000 ms if neither an open nor a failure has been reported by then. Once the socket
     * has answered, every later attempt, such as a reconnect, shows the toast at once, and
     * SOCKET_ONOPEN hides it again.
     */
    public void connect()
    {
        if (!socketHasAnswered)
        {
            Message message = new Message();

            errorToastHandler.sendMessageDelayed(message, 1000);
        }
        else
        {
            vipChatView.setErrorToastVisibility(true);
        }

        String authURL = resources.getAuthURL();

        // The user id comes from the Model singleton's login, not from the userLogin field.
        Requests.getChatToken(tokenCallback, authURL, Model.getInstance().getUserLogin().getId());
        // Only the API_OWNER access level gets the close button; the same check decides in
        // sendChat where your own chat is shown.
        boolean isAdmin = "API_OWNER".equals(userLogin.getAccessLevel());

        if (isAdmin)
            vipChatView.setCloseVipButton();
    }

    @Override
    public void onReplyClick(Reply reply)
    {
        replyListener.onStageSubmitted(reply.getUserId(), reply.getUsername(), reply.getMessage());
    }

    private ControllerEventsListener getEventsListener()
    {
        return eventsListener;
    }

    private ComposerSendListener getComposerListener()
    {
        return composerListener;
    }

    /**
     * Builds the controller from the fragments' listeners and registers its composer and events
     * listeners with the composer, so chats typed there reach sendChat and stage errors reach
     * MessageHandler. connect() must be called afterwards to start the session.
     */
    public static ForumChatController create(ForumChatFragment chatFragment, ComposerFragment composer, StageFragment stageFragment, String sourceId, String clientId, NetworkResources resources, UserLogin userLogin, VipView view)
    {
        ForumChatController controller =
                new ForumChatController(stageFragment.getStageContentController(), chatFragment.getFeedAdapter(), composer.getComposerListener(), sourceId, clientId, resources, userLogin, view);

        composer.setComposerSendMessageListener(controller.getComposerListener());
        composer.setControllerEventsListener(controller.getEventsListener());

        return controller;
    }


    /**
     * Receives the token request result and casts the caller argument back to ForumChatController.
     */
    private static class TokenCallback extends WeakCallerCallback
    {
        private TokenCallback(ForumChatController controller)
        {
            super(controller);
        }

        @Override
        public void onSuccessCalled(Object result, Object caller)
        {
            onTokenReceived((Token) result, (ForumChatController) caller);
        }

        @Override
        public void onFailureCalled(ApiException error, Object caller)
        {
            onTokenFailed(error, (ForumChatController) caller);
        }

        public void onTokenReceived(Token result, ForumChatController controller)
        {
            controller.authToken = result.getToken();

            String applicationId = UserPreferences.getInstance().getAppId();

            // The socket callback is handed over now, but the socket manager is stored only on
            // success here. Until then socketManager stays null, and sendChat() drops chats.
            controller.socketManager = new WebSocket().setUp(controller.resources.getSocketURL(), controller.authToken, applicationId, controller.clientId, controller.socketCallback);
        }

        public void onTokenFailed(ApiException error, ForumChatController controller)
        {
            // A failed token request is handled like a failed socket: SOCKET_ONFAILED shows the
            // error toast and, unless stopped, schedules a reconnect.
            controller.sendEmpty(controller.messageHandler, MessageHandler.SOCKET_ONFAILED);

            AppUtils.handleError(error);
        }
    }

    private void startPing()
    {
        if (pingHandler != null)
            pingHandler.start();
    }

    /**
     * Only sets ReconnectHandler's cancelled flag: a reconnect already queued still arrives but
     * does nothing, and the next scheduleReconnect() fires with no delay.
     */
    private void stopRetry()
    {
        if (reconnectHandler != null)
            reconnectHandler.cancel();
    }

    private void stopPing()
    {
        if (pingHandler != null)
            pingHandler.cancel();
    }


    /**
     * Sends a ping every 15000 ms from start() until cancel(). cancel() only sets a flag, so a
     * message already queued is still delivered and ends the loop without pinging.
     */
    static class PingHandler extends Handler
    {
        private final WeakReference<ForumChatController> handlerRef;
        private boolean cancelled;

        public PingHandler(ForumChatController handler)
        {
            handlerRef = new WeakReference<>(handler);
        }

        @Override
        public void handleMessage(Message msg)
        {
            ForumChatController handler = handlerRef.get();

            // A collected controller ends the loop for good.
            if (handler == null)
                cancelled = true;

            if (!cancelled)
            {
                sendPing(handler);
                // Reschedules itself: start() pings at once, then again at 15 s, 30 s and so on.
                sendMessageDelayed(obtainMessage(0), 15000);
            }
        }

        private void cancel()
        {
            cancelled = true;
        }

        private void start()
        {
            cancelled = false;

            sendEmptyMessage(0);
        }

        private void sendPing(ForumChatController controller)
        {
            // Skipped while there is no socket, but the loop keeps running.
            if (controller.socketManager != null)
                controller.socketManager.ping("ping");
        }
    }

    /**
     * Runs connect() once after the delay set by scheduleReconnect(); the cancelled flag both
     * blocks a queued attempt and marks that the next attempt runs at once.
     */
    static class ReconnectHandler extends Handler
    {
        private final WeakReference<ForumChatController> handlerRef;
        private boolean cancelled;

        public ReconnectHandler(ForumChatController handler)
        {
            handlerRef = new WeakReference<>(handler);
        }

        @Override
        public void handleMessage(Message msg)
        {
            ForumChatController handler = handlerRef.get();
            if (handler == null)
                cancelled = true;

            if (!cancelled)
                handler.connect();
        }

        public void cancel()
        {
            cancelled = true;
        }

        public void scheduleReconnect()
        {
            // Random delay in [0, 10000) ms, e.g. Math.random() returning 0.37 gives 3700 ms.
            int delayTime = (int) ((10 * 1000) * Math.random());

            // After stopRetry(), as on each SOCKET_ONOPEN, the first reconnect has no delay; the
            // flag is then cleared, so a reconnect that fails again waits the random delay.
            if (cancelled)
                delayTime = 0;

            cancelled = false;

            sendMessageDelayed(obtainMessage(0), delayTime);
        }
    }

    /**
     * Runs all socket events and UI updates on its Looper; msg.what picks the case, and msg.obj
     * carries a String, ForumChat, ForumAnswer or ForumRefresh depending on it. Values with no
     * case, including stage error codes from ControllerEventsListener that match none, are
     * ignored.
     */
    static class MessageHandler extends Handler
    {
        public static final int SOCKET_ONOPEN = 0;
        public static final int SOCKET_ONCLOSED = 1;
        public static final int SOCKET_ONEND = 2;
        public static final int SOCKET_END_TIMED_OUT = 4;
        public static final int SOCKET_ONDATA = 3;
        public static final int SOCKET_ONFAILED = 14;
        public static final int SOCKET_ONCLOSE_TIMED_OUT = 5;
        public static final int CHAT_ONREADY = 11;
        public static final int CHAT_ONRESUMED = 13;
        public static final int CHAT_ONPAUSED = 12;
        public static final int CHAT_SHOW_CONTANT = 15;
        public static final int CHAT_HIDE_CONTENT = 16;
        public static final int ON_REFRESH = 20;
        public static final int ON_MY_CHAT = 21;
        public static final int ON_CREATOR_ANSWER = 22;
        public static final int ON_CLEAR = 23;
        public static final int ON_OTHER_CHAT = 30;
        public static final int ON_SEND_CHAT = 40;
        private final WeakReference<ForumChatController> controllerRef;

        public MessageHandler(ForumChatController params)
        {
            controllerRef = new WeakReference<>(params);
        }

        @Override
        public void handleMessage(Message msg)
        {
            ForumChatController controller = controllerRef.get();

            if (controller != null)
            {
                String message;

                switch (msg.what)
                {
                    // Open: the ping loop starts, any pending reconnect is cancelled, the vuid
                    // sequence restarts at 0, the delayed toast check is satisfied and the toast
                    // hidden, and the stage is closed.
                    case SOCKET_ONOPEN:
                        controller.startPing();
                        controller.stopRetry();
                        controller.messageSequence = 0;
                        controller.socketHasAnswered = true;
                        controller.hideContent();
                        controller.vipChatView.setErrorToastVisibility(false);
                        break;
                    // Close: unless stopped, the socket is dropped and a reconnect scheduled, then
                    // the stage is reopened and pinging stops.
                    case SOCKET_ONCLOSED:
                        controller.onSocketClosed();
                        controller.showContent();
                        controller.stopPing();
                        break;
                    // An end or a timed-out end only closes the socket; the close callback then
                    // arrives as SOCKET_ONCLOSED.
                    case SOCKET_ONEND:
                        if (controller.socketManager != null)
                            controller.socketManager.close();
                        break;
                    case SOCKET_END_TIMED_OUT:
                        if (controller.socketManager != null)
                            controller.socketManager.close();
                        break;
                    case SOCKET_ONDATA:
                        // Parsing runs here, on the handler's thread, and each parsed payload is
                        // posted back as a second message.
                        message = ((String) msg.obj);
                        controller.handleSocketData(message);
                        break;
                    // A failure can come before any socket exists, so nothing is closed here;
                    // onSocketClosed schedules the reconnect unless stopped.
                    case SOCKET_ONFAILED:
                        controller.socketHasAnswered = true;
                        controller.vipChatView.setErrorToastVisibility(true);
                        controller.onSocketClosed();
                        break;
                    // Sent for a REFRESH whose contentId is "close socket"; it closes the VIP
                    // screen and leaves the socket as it is.
                    case SOCKET_ONCLOSE_TIMED_OUT:
                        controller.closeVip();
                        break;
                    // onChatReady, onChatResumed and onChatPaused have empty bodies, so these
                    // three cases do nothing.
                    case CHAT_ONREADY:
                        controller.onChatReady();
                        break;
                    case CHAT_ONRESUMED:
                        controller.onChatResumed();
                        break;
                    case CHAT_ONPAUSED:
                        controller.onChatPaused();
                        break;
                    case CHAT_SHOW_CONTANT:
                        controller.vipChatView.startAnimation(false, new ChatAnimationListener(controller.vipChatView, false));
                        break;
                    case CHAT_HIDE_CONTENT:
                        controller.vipChatView.startAnimation(true, new ChatAnimationListener(controller.vipChatView, true));
                        break;
                    case ON_REFRESH:
                        ForumRefresh refreshPayload = (ForumRefresh) msg.obj;
                        controller.handleRefresh(refreshPayload);
                        break;
                    case ON_MY_CHAT:
                        ForumChat myChatPayload = (ForumChat) msg.obj;
                        controller.stageContent.updateStageCaption(myChatPayload);
                        break;
                    case ON_OTHER_CHAT:
                        ForumChat otherChatPayload = (ForumChat) msg.obj;
                        controller.chatListener.onChatPosted(otherChatPayload);
                        break;
                    case ON_CREATOR_ANSWER:
                        ForumAnswer answerPayload = (ForumAnswer) msg.obj;
                        controller.stageContent.updateStageAnswer(answerPayload, 0);
                        break;
                    // Composer chats are sent from here, on the same thread that resets
                    // messageSequence when the socket opens.
                    case ON_SEND_CHAT:
                        ForumChat chatPayload = (ForumChat) msg.obj;
                        controller.sendChat(chatPayload);
                        break;
                    case ON_CLEAR:
                        controller.stageContent.closeStage();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Reacts to a VipView animation: with shouldShow true it calls showChat() when the animation
     * ends, with false it calls hideChat() when it starts. It holds the view weakly and does
     * nothing once the view is gone.
     */
    public static class ChatAnimationListener implements Animation.AnimationListener
    {
        private boolean shouldShow;
        private com.daltaro.room.vipchat.VipView view;
        private WeakReference<com.daltaro.room.vipchat.VipView> viewRef;

        /**
         * Reloads view from the weak reference; callers use view only after this returns true.
         */
        private boolean isViewAlive()
        {
            view = viewRef.get();

            return view != null;
        }

        public ChatAnimationListener(com.daltaro.room.vipchat.VipView view, boolean shouldShow)
        {
            this.shouldShow = shouldShow;
            this.viewRef = new WeakReference<>(view);
        }

        @Override
        public void onAnimationStart(Animation animation)
        {
            if (isViewAlive())
                if (!shouldShow)
                    view.hideChat();
        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            if (isViewAlive())
            {
                if (shouldShow)
                    view.showChat();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {
        }
    }

    /**
     * stopped is set before SOCKET_END_TIMED_OUT is posted, so the close it triggers does not
     * schedule a reconnect. disconnect() does the same.
     */
    public void stop()
    {
        stopped = true;

        sendEmpty(this.messageHandler, MessageHandler.SOCKET_END_TIMED_OUT);
    }

    /**
     * Same as connect(); stopped is left as it is.
     */
    public void reconnect()
    {
        this.connect();
    }

    public void disconnect()
    {
        this.stop();
    }

    public void closeVip()
    {
        vipChatView.closeVipScreen();
    }

    public void showCloseDialog()
    {
        vipChatView.showCloseVipDialog();
    }

    /**
     * Closes the screen locally first, then sends the end request to the resources' end-event URL.
     */
    public void closeVipEvent()
    {
        closeVip();
        Requests.closeVipEvent(resources.getEndVipEventUrl());
    }

    /**
     * The send helpers ignore a null handler; each creates a fresh Message whose what is the given
     * code and whose obj, where there is one, is the parameter.
     */
    void sendEmpty(Handler handler, int what)
    {
        if (handler != null)
            handler.sendEmptyMessage(what);
    }

    void sendStringMessage(Handler handler, int what, String param)
    {
        if (handler != null)
        {
            Message message = createMessage(what);
            message.obj = param;
            handler.sendMessage(message);
        }
    }

    void sendAnswerMessage(Handler handler, int what, ForumAnswer param)
    {
        if (handler != null)
        {
            Message message = createMessage(what);
            message.obj = param;
            handler.sendMessage(message);
        }
    }

    void sendChatMessage(Handler handler, int what, ForumChat param)
    {
        if (handler != null)
        {
            Message message = createMessage(what);
            message.obj = param;
            handler.sendMessage(message);
        }
    }

    void sendRefreshMessage(Handler handler, int what, ForumRefresh param)
    {
        if (handler != null)
        {
            Message message = createMessage(what);
            message.obj = param;
            handler.sendMessage(message);
        }
    }

    void postMessage(Handler handler, int what)
    {
        if (handler != null)
            handler.sendMessage(createMessage(what));
    }

    private Message createMessage(int what)
    {
        Message message = new Message();
        message.what = what;
        return message;
    }

    /**
     * serverTime is read when this runs, so it holds the value from the latest ordinary REFRESH
     * parsed so far.
     */
    void handleRefresh(ForumRefresh refresh)
    {
        stageContent.updateContent(refresh, serverTime);
    }

    /**
     * Wraps the chat as TO_SERVER/CHAT with a vuid made of sourceId and a sequence that increments
     * after each use: 0, 1, 2 for each connection. Does nothing while socketManager is null.
     */
    void sendChat(ForumChat chat)
    {
        if (socketManager == null)
            return;

        ForumPayload payload = new ForumPayload();
        payload.setChat(chat);
        payload.setType("CHAT");

        ForumVUID vuid = new ForumVUID();
        vuid.setSequence(messageSequence++);
        vuid.setSource(sourceId);

        ForumContent content = new ForumContent();
        content.setToServer(payload);
        content.setType("TO_SERVER");
        content.setVuid(vuid);

        // Sent as JSON, then echoed locally right away without waiting for the server: an
        // API_OWNER chat updates the stage caption, any other goes into the feed.
        String data = Parsers.convertToJson(content);
        socketManager.sendMessage(data);

        boolean isAdmin = "API_OWNER".equals(userLogin.getAccessLevel());

        if (isAdmin)
            stageContent.updateStageCaption(chat);
        else
            chatListener.onChatPosted(chat);
    }

    /**
     * Receives chats from the composer and posts them as ON_SEND_CHAT instead of sending them
     * directly.
     */
    public static class ComposerSendListener implements ForumChatListener
    {
        private final WeakReference<ForumChatController> controllerRef;

        public ComposerSendListener(ForumChatController controller)
        {
            this.controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void onChatUpdated(ForumChat message)
        {
            ForumChatController controller = controllerRef.get();

            if (controller != null)
                controller.sendChatMessage(controller.messageHandler, MessageHandler.ON_SEND_CHAT, message);
        }
    }


    /**
     * The scheduled reconnect ends in connect(), which requests a new token and builds a new
     * socket.
     */
    void onSocketClosed()
    {
        if (!stopped)
        {
            this.socketManager = null;
            this.reconnectHandler.scheduleReconnect();
        }
    }

    void onChatReady()
    {
    }

    void onChatResumed()
    {
    }

    void onChatPaused()
    {
    }

    /**
     * Only TO_CLIENT envelopes are acted on; other envelope types and unknown inner types are
     * dropped without notice. Each branch helper posts at most one message back to messageHandler.
     * A payload that Gson cannot parse is reported with a tracking ping and logged, and nothing
     * else changes.
     */
    void handleSocketData(String socketData)
    {
        try
        {
            ForumContent content = Parsers.parseSocketData(ForumContent.class, socketData);

            if (!"TO_CLIENT".equals(content.getType()))
                return;

            String type = content.getToClient().getType();

            switch (type)
            {
                case "CHAT":
                    handleChatPayload(content.getToClient());
                    break;
                case "REFRESH":
                    handleRefreshPayload(content.getToClient());
                    break;
                case "CLEAR_STAGE":
                    handleClearStage(content.getToClient());
                    break;
                case "CREATOR_ANSWER":
                    handleCreatorAnswer(content.getToClient());
                    break;
                case "ERROR":
                    handleError(content.getToClient());
                    break;
                default:
                    break;
            }
        }
        catch ( com.google.gson.JsonParseException exception )
        {
            Requests.sendTrackingPingForAppError(TrackingRequest.CLIENT_ERROR_FAILED_SOCKET_PARSING, "Was not able to parse the socket payload");
            Log.e(LOG_TAG, "Error handling the data from the Socket");
        }
    }

    /**
     * The payload's contents are not read; any non-null payload clears the stage.
     */
    void handleClearStage(ForumPayload payload)
    {
        if (payload != null)
        {
            postMessage(this.messageHandler, MessageHandler.ON_CLEAR);
        }
    }

    /**
     * A null refresh is ignored. The contentId "close socket" closes the VIP screen; any other
     * refresh first stores the payload's server time, then goes to handleRefresh.
     */
    void handleRefreshPayload(ForumPayload payload)
    {
        if (payload != null)
        {
            if (payload.getRefresh() != null)
            {
                if ("close socket".equals(payload.getRefresh().getContentId()))
                {
                    this.sendRefreshMessage(this.messageHandler, MessageHandler.SOCKET_ONCLOSE_TIMED_OUT, payload.getRefresh());
                }
                else
                {
                    this.serverTime = payload.getServerTime();
                    this.sendRefreshMessage(this.messageHandler, MessageHandler.ON_REFRESH, payload.getRefresh());
                }
            }
        }
    }

    /**
     * Chats with empty text are dropped. A kept chat is stamped with the payload's server time,
     * then routed by its author's access level: API_OWNER to the stage caption, anyone else to the
     * feed. The chat's user must be non-null.
     */
    void handleChatPayload(ForumPayload payload)
    {
        if (payload != null)
        {
            if (payload.getChat() != null)
            {
                ForumChat chat = payload.getChat();

                if (!AppUtils.isEmpty(chat.getText()))
                {
                    chat.setTimeStamp(payload.getServerTime());

                    String accessLevel = chat.getUser().getAccessLevel();

                    if ("API_OWNER".equals(accessLevel))
                        sendChatMessage(messageHandler, MessageHandler.ON_MY_CHAT, chat);
                    else
                        sendChatMessage(messageHandler, MessageHandler.ON_OTHER_CHAT, chat);
                }
            }
        }
    }

    /**
     * A non-null answer goes to stageContent.updateStageAnswer with 0 as the second argument.
     */
    void handleCreatorAnswer(ForumPayload payload)
    {
        if (payload != null)
        {
            if (payload.getCreatorAnswer() != null)
            {
                ForumAnswer creatorAnswer = payload.getCreatorAnswer();
                sendAnswerMessage(messageHandler, MessageHandler.ON_CREATOR_ANSWER, creatorAnswer);
            }
        }
    }

    /**
     * Turns known server error codes into tracking codes and ends the connection; unknown codes
     * are ignored.
     */
    private void handleError(ForumPayload payload)
    {
        if (payload != null)
        {
            if (payload.getError() != null)
            {
                int errorCode = -1;

                int code = payload.getError().getCode();

                // Code 10 is reported as 70; 20, 30, 40 and 50 are reported unchanged; any other
                // code keeps -1 and nothing happens. E.g. code 30 closes the socket and sends a
                // tracking ping with 30.
                switch (code)
                {
                    case 10:
                        errorCode = 70;
                        break;
                    case 20:
                        errorCode = 20;
                        break;
                    case 30:
                        errorCode = 30;
                        break;
                    case 40:
                        errorCode = 40;
                        break;
                    case 50:
                        errorCode = 50;
                        break;
                }

                if (errorCode != -1)
                {
                    if (socketManager != null)
                    {
                        // The close reports SOCKET_ONCLOSED, which clears the socket and schedules
                        // the reconnect; the error toast shows as on SOCKET_ONFAILED.
                        socketHasAnswered = true;
                        vipChatView.setErrorToastVisibility(true);
                        socketManager.close();
                    }
                    else
                        sendEmpty(messageHandler, MessageHandler.SOCKET_ONFAILED);

                    Requests.sendTrackingPingForAppError(errorCode, "");
                }
            }
        }
    }

    /**
     * The stage is closed when the socket opens and opened when it closes.
     */
    void hideContent()
    {
        replyListener.onStageClosed();
    }

    void showContent()
    {
        replyListener.onStageOpened();
    }


    /**
     * Called by the socket library; each event becomes a message on MessageHandler so that state
     * and UI change there. Only text frames, completion, close and end are handled; raw data,
     * ping, pong and writable events are ignored.
     */
    static class SocketCallback implements WebSocketAdapter.Callback
    {
        private final WeakReference<ForumChatController> controllerRef;

        public SocketCallback(ForumChatController controller)
        {
            this.controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void onCompleted(Exception ex, boolean connected)
        {
            ForumChatController controller = controllerRef.get();

            if (controller != null)
            {
                // connected true means open; anything else is treated as a failure.
                if (connected)
                    controller.sendEmpty(controller.messageHandler, MessageHandler.SOCKET_ONOPEN);
                else
                    controller.sendEmpty(controller.messageHandler, MessageHandler.SOCKET_ONFAILED);
            }
        }

        @Override
        public void onDataAvailable(com.koushikdutta.async.DataEmitter emitter, com.koushikdutta.async.ByteBufferList data)
        {
        }

        @Override
        public void onStringAvailable(String s)
        {
            ForumChatController controller = controllerRef.get();

            if (controller != null)
                controller.sendStringMessage(controller.messageHandler, MessageHandler.SOCKET_ONDATA, s);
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

        @Override
        public void onCloseCompletedCallback(Exception ex)
        {
            ForumChatController controller = controllerRef.get();

            if (controller != null)
                controller.sendEmpty(controller.messageHandler, MessageHandler.SOCKET_ONCLOSED);
        }

        @Override
        public void onEndCompletedCallback(Exception ex)
        {
            ForumChatController controller = controllerRef.get();

            if (controller != null)
                controller.sendEmpty(controller.messageHandler, MessageHandler.SOCKET_ONEND);
        }
    }

    /**
     * Handles the delayed check queued by connect(): the toast shows only if nothing has answered
     * after 1000 ms.
     */
    static class ErrorToastHandler extends Handler
    {
        private final WeakReference<ForumChatController> chatRef;

        public ErrorToastHandler(ForumChatController controller)
        {
            this.chatRef = new WeakReference<>(controller);
        }

        @Override
        public void handleMessage(Message msg)
        {
            ForumChatController controller = chatRef.get();

            if ((controller != null) && (!controller.socketHasAnswered))
                controller.vipChatView.setErrorToastVisibility(true);
        }
    }

    /**
     * Passes stage errors from the composer into MessageHandler, with the error code as msg.what
     * and the message, or an empty string for null, as msg.obj. A code equal to a MessageHandler
     * constant runs that case, e.g. 3 would be parsed as socket data; other codes are ignored.
     */
    public static class ControllerEventsListener implements ForumErrorListener
    {
        private final WeakReference<ForumChatController> controllerRef;

        public ControllerEventsListener(ForumChatController controller)
        {
            this.controllerRef = new WeakReference<>(controller);
        }

        @Override
        public void onStageError(int stageErrorCode, String message)
        {
            ForumChatController controller = controllerRef.get();

            if (controller != null)
            {
                if (message == null)
                    message = "";

                controller.sendStringMessage(controller.messageHandler, stageErrorCode, message);
            }
        }
    }
}
