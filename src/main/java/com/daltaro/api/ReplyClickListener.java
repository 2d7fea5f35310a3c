/*
 * Callback that hands a clicked Reply to whichever class implements it.
 */
package com.daltaro.api;

import com.daltaro.model.Reply;

public interface ReplyClickListener
{
    void onReplyClick(Reply reply);
}
