package com.daltaro.mvp.view;

import com.daltaro.model.ComponentAwareHandler;
import com.daltaro.screen.style.UpvotedPostsStyle;

/**
 * Represents a view for upvoted content.
 */
public interface UpvotedContentView extends ComponentAwareHandler
{
    /**
     * Sets the content URL for the upvoted content.
     *
     * @param contentUrl the URL to load the content from.
     */
    void setUpvotedContent(final String contentUrl);

    /**
     * Sets the Upvoted Posts custom style configuration
     *
     * @param upvotedPostsStyle Custom Style object parsed
     */
    void setUIConfig(final UpvotedPostsStyle upvotedPostsStyle);
}
