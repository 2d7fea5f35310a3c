/*
 * Holds an error message with its text color and font and an action button style. Jackson maps
 * these from "message.color", "message.font" and "action.button", while message keeps its own
 * field name; all four are exposed through getters only.
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.model.Color;
import com.daltaro.model.Entity;
import com.daltaro.model.Font;

public class PushNotificationError extends Entity {
  /**
   * Generated serialVersionUID.
   */
  private static final long serialVersionUID = 4974529681661593043L;

  private String message;

  @JsonProperty("message.color")
  private Color textColor;

  @JsonProperty("message.font")
  private Font textFont;

  @JsonProperty("action.button")
  private ButtonColor button;

  public String getMessage() {
    return message;
  }

  public Color getTextColor() {
    return textColor;
  }

  public Font getTextFont() {
    return textFont;
  }

  public ButtonColor getButton() {
    return button;
  }

  @Override
  public String toString() {
    return "PushNotificationError{" +
        "message='" + message + '\'' +
        ", textColor=" + textColor +
        ", textFont=" + textFont +
        ", button=" + button +
        '}';
  }
}
