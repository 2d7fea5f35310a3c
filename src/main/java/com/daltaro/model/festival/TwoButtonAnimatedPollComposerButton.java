/*
 * Styling for one button of a two-button animated poll composer: background and caption colors,
 * plus fonts for the emoji and the caption, each read under a dotted JSON key. Colors are stored
 * as Color objects but read back as ints, while fonts are returned as the objects themselves.
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.model.Color;
import com.daltaro.model.Entity;
import com.daltaro.model.Font;

public class TwoButtonAnimatedPollComposerButton extends Entity
{
    private static final long serialVersionUID = 1939308379119858254L;

    @JsonProperty("button.background.color")
    private Color buttonBackgroundColor;

    @JsonProperty("button.emoji.font")
    private Font buttonEmojiFont;

    @JsonProperty("button.caption.font")
    private Font buttonCaptionFont;

    @JsonProperty("button.caption.color")
    private Color buttonCaptionColor;

    /**
     * Returns the int from Color.getColor, so buttonBackgroundColor must be set before this is
     * called.
     */
    public int getButtonBackgroundColor()
    {
        return buttonBackgroundColor.getColor();
    }

    public void setButtonBackgroundColor(Color buttonBackgroundColor)
    {
        this.buttonBackgroundColor = buttonBackgroundColor;
    }

    public Font getButtonEmojiFont()
    {
        return buttonEmojiFont;
    }

    public void setButtonEmojiFont(Font buttonEmojiFont)
    {
        this.buttonEmojiFont = buttonEmojiFont;
    }

    public Font getButtonCaptionFont()
    {
        return buttonCaptionFont;
    }

    public void setButtonCaptionFont(Font buttonCaptionFont)
    {
        this.buttonCaptionFont = buttonCaptionFont;
    }

    /**
     * Like the background getter, this unwraps the stored Color with getColor:
     * setButtonCaptionColor takes a Color, but this returns an int.
     */
    public int getButtonCaptionColor()
    {
        return buttonCaptionColor.getColor();
    }

    public void setButtonCaptionColor(Color buttonCaptionColor)
    {
        this.buttonCaptionColor = buttonCaptionColor;
    }

    @Override
    public String toString()
    {
        return "TwoButtonAnimatedPollComposerButton{" +
                "buttonBackgroundColor=" + buttonBackgroundColor +
                ", buttonEmojiFont=" + buttonEmojiFont +
                ", buttonCaptionFont=" + buttonCaptionFont +
                ", buttonCaptionColor=" + buttonCaptionColor +
                '}';
    }
}
