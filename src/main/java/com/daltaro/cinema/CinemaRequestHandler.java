/*
 * Row-to-owner callbacks: each passes along the row's focused Content, its share Tracking or its
 * author User, and the implementer decides the response.
 */
package com.daltaro.cinema;

import com.daltaro.model.Tracking;
import com.daltaro.model.festival.Content;
import com.daltaro.model.festival.User;

/**
 * What a cinema row asks of the feed: the row came into focus, its content was shared, its author
 * was tapped.
 */
public interface CinemaRequestHandler {

    void onContentFocused(Content content);

    void onShareClicked(Tracking tracking);

    void onUserClicked(User user);
}
