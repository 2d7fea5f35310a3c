/*
 * Holds styling for a VIP live event view showing a user's question and a response. It has four
 * fonts, a gradient background for the response, seven colors and two label texts, each read from
 * a dotted JSON key. Fonts, the background and the texts come back as stored and may be null.
 * Every color getter unwraps its Color to an int through getColor. The class only carries data,
 * and no getter combines fields.
 */
package com.daltaro.model.festival.screens;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.model.Background;
import com.daltaro.model.Color;
import com.daltaro.model.Entity;
import com.daltaro.model.Font;

public class VipLiveEvent extends Entity{

    private static final long serialVersionUID = -5073383497043042531L;

    @JsonProperty("font.user.says")
    private Font fontUser;

    @JsonProperty("font.question")
    private Font fontQuestion;

    @JsonProperty("font.response")
    private Font fontResponse;

    @JsonProperty("font.live.label")
    private Font fontLiveLabel;

    /**
     * Typed as Background rather than Color, so its getter returns the object and does not unwrap
     * it to an int.
     */
    @JsonProperty("response.gradient.background")
    private Background responseGradientBackground;

    @JsonProperty("response.background.color")
    private Color responseBackgroundColor;

    @JsonProperty("question.background.color")
    private Color questionBackgroundColor;

    @JsonProperty("avatar.border.color")
    private Color avatarBorderColor;

    @JsonProperty("color.user.says")
    private Color colorUserSays;

    @JsonProperty("color.question")
    private Color colorQuestion;

    @JsonProperty("color.response")
    private Color colorResponse;

    @JsonProperty("color.live.label")
    private Color colorLiveLabel;

    /**
     * Label texts are returned exactly as read from JSON.
     */
    @JsonProperty("text.live.label")
    private String textLiveLabel;

    @JsonProperty("text.user.says")
    private String textUserSays;

    public Font getFontUser() {
        return fontUser;
    }

    public Font getFontQuestion() {
        return fontQuestion;
    }

    public Font getFontResponse() {
        return fontResponse;
    }

    public Font getFontLiveLabel() {
        return fontLiveLabel;
    }

    public Background getResponseGradientBackground() {
        return responseGradientBackground;
    }

    /**
     * This and the other six color getters call getColor with no null check, so each throws if the
     * JSON lacked its key.
     */
    public int getResponseBackgroundColor() {
        return responseBackgroundColor.getColor();
    }

    public int getQuestionBackgroundColor() {
        return questionBackgroundColor.getColor();
    }

    public int getAvatarBorderColor() {
        return avatarBorderColor.getColor();
    }

    public int getColorUserSays() {
        return colorUserSays.getColor();
    }

    public int getColorQuestion() {
        return colorQuestion.getColor();
    }

    public int getColorResponse() {
        return colorResponse.getColor();
    }

    public int getColorLiveLabel() {
        return colorLiveLabel.getColor();
    }

    public String getTextLiveLabel() {
        return textLiveLabel;
    }

    public String getTextUserSays() {
        return textUserSays;
    }

    @Override
    public String toString() {
        // Concatenates the Color objects themselves, not their int values, so it prints "null" for
        // a missing color instead of throwing as the color getters do.
        return "VipLiveEvent{" +
                "fontUser=" + fontUser +
                ", fontQuestion=" + fontQuestion +
                ", fontResponse=" + fontResponse +
                ", fontLiveLabel=" + fontLiveLabel +
                ", responseGradientBackground=" + responseGradientBackground +
                ", responseBackgroundColor=" + responseBackgroundColor +
                ", questionBackgroundColor=" + questionBackgroundColor +
                ", avatarBorderColor=" + avatarBorderColor +
                ", colorUserSays=" + colorUserSays +
                ", colorQuestion=" + colorQuestion +
                ", colorResponse=" + colorResponse +
                ", colorLiveLabel=" + colorLiveLabel +
                ", textLiveLabel='" + textLiveLabel + '\'' +
                ", textUserSays='" + textUserSays + '\'' +
                '}';
    }
}
