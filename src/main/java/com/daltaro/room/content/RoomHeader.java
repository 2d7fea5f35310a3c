/*
 * Captures a room's toolbar title and description with their fonts and colours for the view to
 * apply. The description is shown only when it is non-empty and otherwise set to GONE, so it takes
 * no space.
 */
package com.daltaro.room.content;

import android.view.View;

import com.daltaro.AppUtils;
import com.daltaro.model.Font;
import com.daltaro.model.room.Room;

public class RoomHeader {

  public String title;
  public String description;
  public int descriptionVisibility;
  public int titleColor;
  public Font titleFont;
  public int descriptionColor;
  public Font descriptionFont;

  public RoomHeader(Room room) {
    this.title = room.getTitle();
    this.titleColor = room.getTitleColorInt();
    this.titleFont = room.getTitleFont();
    this.description = room.getDescription();
    this.descriptionColor = room.getDescriptionColorInt();
    this.descriptionFont = room.getDescriptionFont();
    this.descriptionVisibility = !AppUtils.isEmpty(description) ? View.VISIBLE
        : View.GONE;
  }

}
