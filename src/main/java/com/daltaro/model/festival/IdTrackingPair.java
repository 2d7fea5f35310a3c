/*
 * Couples an id string with a Tracking object; there are only getters and no constructor
 * arguments, so nothing in this class assigns either value and a new instance holds nulls.
 */
package com.daltaro.model.festival;

import com.daltaro.model.Entity;
import com.daltaro.model.Tracking;

public class IdTrackingPair extends Entity {

  /**
   * serialVersionUID.
   */
  private static final long serialVersionUID = -4133414183539505189L;

  private String id;
  private Tracking tracking;

  public Tracking getTracking() {
    return tracking;
  }

  public String getId() {
    return id;
  }

  @Override
  public String toString() {
    return "IdTrackingPair{" +
        ", id='" + id + '\'' +
        ", tracking=" + tracking +
        '}';
  }
}
