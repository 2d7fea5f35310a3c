/*
 * Lets the row presenter push state into one row without touching its views. That state covers
 * content, overflow and title binding, vote count and like state, and the author's name, avatar
 * and VIP border. It also covers the results of delete and flag actions, and image, video or
 * VIP-preview rendering. The presenter decides what to show, and the row only applies it.
 */
package com.daltaro.cinema;

import com.daltaro.model.festival.Content;
import com.daltaro.model.festival.User;
import com.daltaro.model.festival.Video;
import com.daltaro.model.festival.ViewedContent;

/**
 * Contract of one cinema row (a CinemaViewHolder), driven by cinema.holders.CinemaPresenter.
 * The activity's contract is CinemaActivityView.
 */
public interface CinemaView {

    void bindContent(ViewedContent viewedContent);

    void bindOverflow(ViewedContent viewedContent);

    void setVoteCount(String voteCount);

    void showLiked();

    void showUnliked();

    void setAuthorName(String name);

    void setAvatarBitmap(String name);

    void showVipBorder();

    void hideVipBorder();

    void loadAvatarUrl(String url);

    void bindAuthor(User user);

    /**
     * Delete and flag each report back through a success and a failure method, so the row reacts
     * only once the result is known.
     */
    void onDeleteSucceeded();

    void onDeleteFailed();

    void onFlagSucceeded();

    void onFlagFailed();

    void renderImage(Content content);

    void loadVideo(Video video);

    void renderVideo(Content content);

    void startVideo(String videoUrl, String contentId);

    void setVipVideoPreviewImage(String imageUrl, String contentId);

    void bindTitle(Content content);

    void hideVipContainer();

    void showVipContainer();

    void clearVipPreview();

    /**
     * w and h are the media's display size; the last two are the container's width and height.
     */
    void onSizeChanged(int w, int h, int oldw, int oldh);
}
