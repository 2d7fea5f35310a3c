/*
 * Callback that hands a ViewedContent item to whichever class implements it.
 */
package com.daltaro.api;

import com.daltaro.model.festival.ViewedContent;

public interface ViewedContentListener
{
    void onViewed(ViewedContent viewedContent);
}
