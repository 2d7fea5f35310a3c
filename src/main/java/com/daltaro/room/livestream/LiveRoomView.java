/*
 * Declares the screen operations both presenters drive: socket state, chat and reactions for
 * LiveChatPresenter, and session connection, streams, progress and failure display for
 * LiveVideoPresenter.
 */
package com.daltaro.room.livestream;

import com.daltaro.model.ComponentAwareHandler;
import com.daltaro.model.festival.ErrorToast;
import com.daltaro.model.festival.ForumChat;
import com.daltaro.model.festival.ForumReaction;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.opentok.android.SubscriberKit;

public interface LiveRoomView extends ComponentAwareHandler
{
    /**
     * LiveChatPresenter routes view calls through this when it is not on the main thread.
     */
    void runOnUIThread(Runnable r);

    void showConnectionProgressCircle(boolean show);

    void connectToSession(String sessionId, String streamId, String sessionToken, Session.SessionListener listener);

    void resetLiveSession();

    void setupLiveSessionScreen();

    void onStreamReceived(Stream stream, SubscriberKit.VideoListener listener);

    void destroyLiveSessionScreen();

    void onStreamDropped(Session session, Stream stream);

    void onConnectionFailed();

    void socketConnectionEnabled();

    void socketConnectionDisabled();

    /**
     * LiveChatPresenter passes true while the socket is down or has failed, false once it opens.
     */
    void onWebsocketStateChanged(boolean state);

    void updateFanReaction(ForumReaction reaction);

    void displaySocketMessage(ForumChat chat);

    void stylizeErrorView(ErrorToast errorToast);

    int getFadeOutLength();
}
