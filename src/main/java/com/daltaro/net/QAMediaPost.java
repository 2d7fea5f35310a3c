package com.daltaro.net;

import android.net.Uri;

import com.daltaro.model.CreatorAnswer;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts to an absolute URL with an empty form and parses the reply as a CreatorAnswer.
 */
public class QAMediaPost extends PostRequest<CreatorAnswer> {
        @Override
        protected Map<String, String> getParams() {
            Map<String, String> params = new HashMap<>();

            return params;
        }

    public QAMediaPost(String requestUri) {
        super(CreatorAnswer.class, true);
        setRequestUri(Uri.parse(requestUri).getPath());
        setEndPoint(Uri.parse(requestUri).getScheme() + "://" + Uri.parse(requestUri).getHost());
    }
}
