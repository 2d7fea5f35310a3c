/*
 * Describes a configurable button with name, id, font, background and foreground colors, label
 * text, a clickable flag and tracking data. The static helper turns a button's background color
 * into an Android GradientDrawable with rounded corners and a thin black outline. Because of this,
 * the color getters feed straight into drawing.
 */
package com.daltaro.model.festival.screens;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.UiHelper;
import com.daltaro.model.Color;
import com.daltaro.model.Entity;
import com.daltaro.model.Font;
import com.daltaro.model.Tracking;

public class NewItemButton extends Entity {

    private static final long serialVersionUID = -2202801983096468861L;

    String name;
    String id;

    @JsonProperty("font.text.button")
    private Font fontTextButton;

    @JsonProperty("color.background")
    private Color backgroundColor;

    @JsonProperty("color.foreground")
    private Color foregroundColor;

    @JsonProperty("text.button")
    private String textButton;

    private boolean clickable;

    /**
     * Public, yet also exposed through getTracking and setTracking; callers can use either.
     */
    public Tracking tracking;

    public String getName() {return name;}

    public String getId() {return id;}

    public Font getFontTextButton() {return fontTextButton;}

    /**
     * Unwraps through getColor with no null check, so a button without color.background throws
     * here, including when called from getNewMessagesBackgroundDrawable.
     */
    public int getBackgroundColor() {return backgroundColor.getColor();}

    public int getForegroundColor() {return foregroundColor.getColor();}

    public String getTextButton() {return textButton;}

    public boolean isClickable() {return clickable;}

    public Tracking getTracking() {
        return tracking;
    }

    public void setTracking(Tracking tracking){
        this.tracking = tracking;
    }

    @Override
    public String toString() {
        return "NewItemButton{" +
                "name='" + name + '\'' +
                ", id='" + id + '\'' +
                ", fontTextButton=" + fontTextButton +
                ", backgroundColor=" + backgroundColor +
                ", foregroundColor=" + foregroundColor +
                ", textButton='" + textButton + '\'' +
                ", clickable=" + clickable +
                ", tracking=" + tracking +
                '}';
    }

    /**
     * Static and takes the button as an argument. Each call creates a new drawable, so callers do
     * not share one.
     */
    public static Drawable getNewMessagesBackgroundDrawable(NewItemButton button) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(button.getBackgroundColor());
        // The corner radius comes from UiHelper.dpTwenty.
        drawable.setCornerRadius(UiHelper.dpTwenty);
        // GradientDrawable.setStroke takes its width in pixels, so the outline is 2 pixels wide on
        // every screen density.
        drawable.setStroke(2, android.graphics.Color.BLACK);
        return drawable;
    }
}
