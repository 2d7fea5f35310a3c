/*
 * Holds an id, a name, background and foreground images, background and foreground colors, a
 * Tracking object and a clickable flag. Jackson maps the four image and color fields from literal
 * dotted keys such as "image.background". Getters exist only for name, id, foreground image,
 * tracking and clickable, so the background image and both colors show up only in toString().
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.model.Color;
import com.daltaro.model.Entity;
import com.daltaro.model.TemplateImage;
import com.daltaro.model.Tracking;

public class ImageOnImageButton extends Entity {
  /**
   * serialVersionUID.
   */
  private static final long serialVersionUID = -4133414183539505189L;

  private String name;
  private String id;

  @JsonProperty("image.background")
  private TemplateImage imageBackground;

  @JsonProperty("image.foreground")
  private TemplateImage imageForeground;

  @JsonProperty("color.background")
  private Color colorBackground;

  @JsonProperty("color.foreground")
  private Color colorForeground;
  /**
   * Public, unlike the other fields, so callers can assign it directly as well as read it through
   * getTracking().
   */
  public Tracking tracking;

  /**
   * Primitive, so it reads false whenever no value was assigned.
   */
  private boolean clickable;

  public String getName() {
    return name;
  }

  public String getId() {
    return id;
  }

  public TemplateImage getImageForeground() {
    return imageForeground;
  }

  public Tracking getTracking() {
    return tracking;
  }

  public boolean isClickable() {
    return clickable;
  }

  @Override
  public String toString() {
    return "ImageOnImageButton{" +
        "name='" + name + '\'' +
        ", id='" + id + '\'' +
        ", imageBackground=" + imageBackground +
        ", imageForeground=" + imageForeground +
        ", colorBackground=" + colorBackground +
        ", colorForeground=" + colorForeground +
        ", tracking=" + tracking +
        ", clickable=" + clickable +
        '}';
  }
}
