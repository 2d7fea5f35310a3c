/*
 * Read-only holder for an id, a title text, a details text and a Tracking object. Jackson maps the
 * two texts from the literal keys "title.text" and "details.text", and no method here assigns a
 * field.
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.model.Entity;
import com.daltaro.model.Tracking;

public class MultipleSkuDialog extends Entity {
  @SuppressWarnings("unused")
  private static final long serialVersionUID = -7688080072088930556L;

  private String id;

  @JsonProperty("title.text")
  private String titleText;

  @JsonProperty("details.text")
  private String detailsText;

  private Tracking tracking;

  public Tracking getTracking() {
    return tracking;
  }

  public String getId() {
    return id;
  }

  public String getTitleText() {
    return titleText;
  }

  public String getDetailsText() {
    return detailsText;
  }

  @Override
  public String toString() {
    return "MultipleSkuDialog{" +
        "id='" + id + '\'' +
        ", titleText='" + titleText + '\'' +
        ", detailsText='" + detailsText + '\'' +
        ", tracking=" + tracking +
        '}';
  }
}
