/*
 * Carries the content and styling of an error view: an icon image, a title and a message, a font
 * for each string, and colors for the title, message, icon and background. The fields have no
 * annotations and no setters, so they can only be filled by a deserializer that matches JSON keys
 * to these field names. Each getter returns the stored value as is, so it returns null when the
 * value is absent.
 */
package com.daltaro.model.festival;

import com.daltaro.model.Color;
import com.daltaro.model.Entity;
import com.daltaro.model.Font;
import com.daltaro.model.TemplateImage;

public class ErrorState extends Entity {

    /**
     * A fixed version ID for Java serialization. It has to be changed if the serialized field set
     * changes incompatibly.
     */
    private static final long serialVersionUID = -9013724180077913288L;

    private TemplateImage errorIcon;
    private String title;
    private String message;
    /**
     * The fonts and colors pair with the text they style: titleFont and titleColor go with title,
     * and messageFont and messageColor go with message.
     */
    private Font titleFont;
    private Font messageFont;
    private Color titleColor;
    private Color messageColor;
    private Color iconColor;
    private Color backgroundColor;

    public TemplateImage getErrorIcon() {
        return errorIcon;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public Font getTitleFont() {
        return titleFont;
    }

    public Font getMessageFont() {
        return messageFont;
    }

    public Color getTitleColor() {
        return titleColor;
    }

    public Color getMessageColor() {
        return messageColor;
    }

    public Color getIconColor() {
        return iconColor;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public String toString() {
        // Lists all nine fields in declaration order and quotes only the two strings.
        return "ErrorState{" +
                "errorIcon=" + errorIcon +
                ", title='" + title + '\'' +
                ", message='" + message + '\'' +
                ", titleFont=" + titleFont +
                ", messageFont=" + messageFont +
                ", titleColor=" + titleColor +
                ", messageColor=" + messageColor +
                ", iconColor=" + iconColor +
                ", backgroundColor=" + backgroundColor +
                '}';
    }

}
