/*
 * Declares the calls ChatRoomPresenter makes to drive a chat room screen: showing or hiding the
 * composer and stage, setting the title, header, background and close button, and forwarding main
 * stage alerts, composer setup, back navigation and keyboard closing.
 */
package com.daltaro.room.chat;

import com.daltaro.model.Background;
import com.daltaro.model.ComponentAwareHandler;
import com.daltaro.model.Font;
import com.daltaro.model.MainStageAlert;
import com.daltaro.model.Screen;
import com.daltaro.model.festival.NetworkResources;

/**
 * View Interface for the {@link ChatRoomFragment}.
 */
public interface ChatRoomView extends ComponentAwareHandler {
    void updateMainStage(MainStageAlert data);
    void enableComposer();
    void disableComposer();
    void enableStage();
    void disableStage();
    void setTitle(String title);
    void setHeader(String title, int titleColor, Font titleFont);
    void setBackground(Background background);
    void setupComposer(Screen.ComposerScreen componentScreen, NetworkResources networkResources);
    /**
     * Shows the close button; disableCloseButton removes it again.
     */
    void setCloseButton();
    void disableCloseButton();
    void navigateBack();
    void tryClosingKeyboard();
}
