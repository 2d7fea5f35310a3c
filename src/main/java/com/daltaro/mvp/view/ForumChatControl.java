/*
 * Operations for showing, fading, clearing and enabling input on a chat panel.
 */
package com.daltaro.mvp.view;

public interface ForumChatControl
{
    void setChatVisible(final boolean visible);
    void resetChat();
    void fadeChat(boolean visible);
    boolean isChatReady();
    void setInteractive(boolean isInteractive);
}
