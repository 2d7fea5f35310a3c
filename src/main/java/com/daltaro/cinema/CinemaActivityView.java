/*
 * Implemented by the activity and called by the presenter to drive the cinema screen: theme and
 * list setup, leaving or navigating away, and error toasts. The larger half covers the paginated
 * adapter. The presenter asks whether either end has been reached or a page is loading, and reads
 * the first and last items. It then inserts spinners, placeholder items and fetched pages at an
 * index or at the end, and marks an end as reached.
 */
package com.daltaro.cinema;

import com.daltaro.model.Screen;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.ViewedContent;

import java.util.Collection;

/**
 * View contract the presenter drives; adapter indices are positions in the displayed list,
 * including placeholder and spinner rows.
 */
public interface CinemaActivityView {

    void setTemplate(Screen.CinemaScreen screen);

    void initForNoViewedContent();

    /**
     * Removes by content id, unlike removeFromAdapter, which removes by position.
     */
    void deleteContent(String contentId);

    void closeActivity();

    void startUserProfileActivity(User user);

    void finishActivityWithError();

    void showToastInternetNotConnected();

    void showToastContentFail();

    void applyThemeToErrorText(Screen.CinemaScreen screen);

    void initForViewedContent();

    void initRecyclerView(Screen.CinemaScreen screen);

    boolean hasConnectivity();

    int getAdapterSize();

    boolean hasAdapterReachedTop();

    ViewedContent getAdapterFirstItem();

    boolean isAdapterPaginating();

    /**
     * direction uses the presenter's codes: 1 for top, 2 for bottom.
     */
    void addSpinner(int direction, int index);

    boolean hasAdapterReachedBottom();

    ViewedContent getAdapterLastItem();

    void setAdapterReachedTop();

    /**
     * Inserts at the given index; the one-argument overload appends.
     */
    void addToAdapter(int index, ViewedContent empty);

    void setAdapterReachedBottom();

    void addToAdapter(ViewedContent empty);

    /**
     * Inserts the whole collection starting at index, keeping its order.
     */
    void addAllToAdapter(int index, Collection<ViewedContent> contents);

    void addAllToAdapter(Collection<ViewedContent> contents);

    String getContentIdAtIndex(int index);

    void removeFromAdapter(int index);

    String getContentTypeAtIndex(int index);
}
