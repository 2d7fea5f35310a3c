/*
 * Describes a styled button parsed from JSON and applies it to a view through a callback.
 * setupButton picks a layout from the button's name and then pushes text, background, border,
 * clickability and fonts into a ButtonSetupCallback in a fixed order, so the model never touches
 * view classes itself. Colors are kept as Color objects and unwrapped to int values by the
 * getters.
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.AppUtils;
import com.daltaro.model.Background;
import com.daltaro.model.Color;
import com.daltaro.model.Component;
import com.daltaro.model.Font;
import com.daltaro.model.Tracking;

public class Button extends Component {

    private static final long serialVersionUID = -7414115171630681701L;

    /**
     * These two strings are the only name values setupButton reacts to, and any other name leaves
     * the callback untouched.
     */
    private static final String TEXT_ON_BACKGROUND_BUTTON = "textOnBackground.button";
    private static final String IMAGE_ON_COLOR_BUTTON = "imageOnColor.button";

    private Background background;

    private boolean clickable;

    /**
     * Each dotted key is a single JSON property name that Jackson maps onto the matching
     * camel-case field.
     */
    @JsonProperty("color.border")
    private Color colorBorder;

    @JsonProperty("color.subtitle.button")
    private Color colorSubtitleButton;

    @JsonProperty("color.title.button")
    private Color colorTitleButton;

    @JsonProperty("font.subtitle.button")
    private Font fontSubtitleButton;

    @JsonProperty("font.title.button")
    private Font fontTitleButton;

    private String id;

    @JsonProperty("rounded.corner")
    private boolean isRoundedCorner;

    private String name;

    private String referenceID;

    @JsonProperty("text.subtitle.button")
    private String textSubtitleButton;

    @JsonProperty("text.title.button")
    private String textTitleButton;

    private Tracking tracking;

    @JsonProperty("width.border")
    private int widthBorder;

    public Background getBackground() {
        return background;
    }

    public boolean isClickable() {
        return clickable;
    }

    public String getId() {
        return id;
    }

    public boolean isRoundedCorner() {
        return isRoundedCorner;
    }

    public String getName() {
        return name;
    }

    public String getTextTitleButton() {
        return textTitleButton;
    }

    public void setTextTitleButton(String textTitleButton) {
        this.textTitleButton = textTitleButton;
    }

    public String getTextSubtitleButton() {
        return textSubtitleButton;
    }

    public void setTextSubtitleButton(String textSubtitleButton) {
        this.textSubtitleButton = textSubtitleButton;
    }

    /**
     * Dereferences colorTitleButton without a null check, so the JSON must supply this color
     * before the getter is called.
     */
    public int getColorTitleButton() {
        return colorTitleButton.getColor();
    }

    public int getColorSubtitleButton() {
        return colorSubtitleButton.getColor();
    }

    public Font getFontTitleButton() {
        return fontTitleButton;
    }

    public int getWidthBorder() {
        return widthBorder;
    }

    /**
     * A missing border color yields 0 instead of failing, so a button without "color.border" can
     * still be set up.
     */
    public int getColorBorder() {
        return colorBorder == null ? 0 : colorBorder.getColor();
    }

    public Font getFontSubtitleButton() {
        return fontSubtitleButton;
    }

    public Tracking getTracking() {
        return tracking;
    }

    public String getReferenceID() {
        return referenceID;
    }

    @Override
    public String toString() {
        return "Button{"
                + "background=" + background
                + ", clickable=" + clickable
                + ", colorBorder=" + colorBorder
                + ", colorTitleButton=" + colorTitleButton
                + ", colorSubtitleButton=" + colorSubtitleButton
                + ", fontTitleButton=" + fontTitleButton
                + ", fontSubtitleButton=" + fontSubtitleButton
                + ", id='" + id + '\''
                + ", isRoundedCorner=" + isRoundedCorner
                + ", name='" + name + '\''
                + ", referenceID='" + referenceID + '\''
                + ", textTitleButton='" + textTitleButton + '\''
                + ", textSubtitleButton='" + textSubtitleButton + '\''
                + ", tracking=" + tracking
                + ", widthBorder=" + widthBorder
                + '}';
    }

    /**
     * The switch on name requires name to be non-null. A name that matches neither constant falls
     * through without calling the callback.
     */
    public void setupButton(ButtonSetupCallback callback) {
        switch (name) {
            case TEXT_ON_BACKGROUND_BUTTON:
                setupTextOnBackgroundButton(callback);
                break;

            case IMAGE_ON_COLOR_BUTTON:
                setupImageOnColorButton(callback);
                break;
        }
    }

    /**
     * Sends the title text, then the background with its corner and border settings, then
     * clickability, then the title font and color, in that order. The subtitle text and its font
     * and color are sent only when AppUtils.isEmpty reports the subtitle as non-empty, so the
     * subtitle color is read only in that case. For example, a button with title "Join" and no
     * subtitle makes four callback calls, not six.
     */
    private void setupTextOnBackgroundButton(ButtonSetupCallback callback) {
        callback.setButtonText(getTextTitleButton());
        callback.setButtonBackground(getBackground(), isRoundedCorner(), getWidthBorder(), getColorBorder());
        callback.setButtonClickable(isClickable());
        callback.setTextFontAndColor(getFontTitleButton(), getColorTitleButton());

        if (!AppUtils.isEmpty(getTextSubtitleButton())) {
            callback.setButtonSubText(getTextSubtitleButton());
            callback.setSubTextFontAndColor(getFontSubtitleButton(), getColorSubtitleButton());
        }
    }

    private void setupImageOnColorButton(ButtonSetupCallback callback) {
    }

    /**
     * Implemented on the view side, it receives each color as an int already unwrapped from the
     * model's Color objects.
     */
    public interface ButtonSetupCallback {
        void setButtonText(String text);

        void setButtonBackground(Background background, boolean roundedCorner, int borderWidth, int borderColor);

        void setButtonClickable(boolean clickable);

        void setButtonSubText(String subText);

        void setTextFontAndColor(Font font, int textColor);

        void setSubTextFontAndColor(Font font, int textColor);
    }
}
