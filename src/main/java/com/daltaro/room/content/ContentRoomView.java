/*
 * Defines how the presenter reaches the screen: it pushes feed pages, the header and the loading
 * spinner, and reads the item count.
 */
package com.daltaro.room.content;

import com.daltaro.model.ComponentAwareHandler;
import com.daltaro.model.festival.ViewedContent;

import java.util.List;

public interface ContentRoomView extends ComponentAwareHandler{

  void updateData(List<ViewedContent> viewedContents, boolean is_first_page,
      boolean descriptionsEnabled);

  void addSpinner();

  void setRoomHeader(RoomHeader roomHeader);

  int getItemCount();
}
