/*
 * One-method callback interface that receives a ViewedContent item to post to a feed.
 */
package com.daltaro.net;

import com.daltaro.model.festival.ViewedContent;

public interface OptimistPostCallback {
    void optimisticallyPostToFeed(ViewedContent viewedContent);
}
