/*
 * Contract for a screen with a playback background, a styled title, two action buttons and an
 * image indicator, which the presenter starts and stops.
 */
package com.daltaro.mvp.view;

import com.daltaro.model.Background;
import com.daltaro.model.Font;
import com.daltaro.model.TemplateImage;
import com.daltaro.model.festival.Button;

public interface PlaybackScreenView
{
    void onStartPlayBack();

    void onStopPlayBack();

    /**
     * Separate from onStopPlayBack, so stopping playback does not by itself tear down the
     * background.
     */
    void destroyBackground();

    void setBackground(Background background, boolean imageSupportsGifs);

    void setTitle(String text, Font titleFont, int titleColor);

    void setGoVipButton(Button button);

    void setExploreFirstButton(Button button);

    void unregisterBroadcastReceiver();

    void setImageIndicator(TemplateImage indicator);
}
