package com.daltaro.verticalswipe;

import com.daltaro.model.ComponentAwareHandler;
import com.daltaro.model.room.Room;

/**
 * Implemented by the activity; page indexes are 0 top, 1 window navigation, 2 bottom room.
 */
public interface VerticalSwipeView extends ComponentAwareHandler {

    /**
     * Sets the view for the top-most room (Window Navigation).
     *
     * @param roomHandler   Class of a room fragment handler.
     * @param room          Window Navigation room containing configuration.
     * @throws IllegalAccessException if the default constructor is not accessible.
     * @throws InstantiationException if it is not instantiable.
     * @throws ClassCastException if the roomHandler doesn't implement RoomReceiver
     */
    void setTopRoomView(
            Class<?> roomHandler,
            Room room
    ) throws IllegalAccessException, InstantiationException, ClassCastException;

    /**
     * Sets the view for a lower room (Main Feed, Market, Profile, etc).
     *
     * @param roomHandler   Class of a room fragment handler.
     * @param room          Room containing its configuration.
     * @throws IllegalAccessException if the default constructor is not accessible.
     * @throws InstantiationException if it is not instantiable.
     * @throws ClassCastException if the roomHandler doesn't implement RoomReceiver
     */
    void setRoomView(
            Class<?> roomHandler,
            Room room
    ) throws IllegalAccessException, InstantiationException, ClassCastException;

    /**
     * Removes the view for lower room (Main Feed, Market, Profile, etc).
     */
    void removeRoomView();

    /** Selects the page at the given index.
     *
     * @param page the index to select.
     */
    void setSelectedPage(int page);

    /**
     * @return the selected page index.
     */
    int getSelectedPage();

    /**
     * Calls the original onBackPressed()
     */
    void navigateBack();

    /**
     * Show a reveal animation to the main vertical swipe
     */
    void startRevealAnimation();

    /**
     * Show the vertical swipe itself
     */
    void showViewPager();
}
