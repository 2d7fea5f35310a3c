/*
 * Holds the parameters of a related-content request and is created only through one of two
 * builders. Both builders check the shared fields (callback, context, from time and to time), then
 * one more field each: the content id or the user id. build returns null rather than throwing when
 * any check fails, so callers must check the result for null.
 */
package com.daltaro.net;

import com.daltaro.AppUtils;
import com.daltaro.api.callback.ApiCallback;
import com.daltaro.model.festival.ContentReferences;

import java.util.ArrayList;
import java.util.List;

public class RelatedContentRequestConfig {
    private final ApiCallback<ContentReferences> callback;
    private String contentId;
    private String context;
    private long fromTime;
    private long toTime;
    private String userId;

    /**
     * Copies every builder field. Only Builder.build calls this constructor, so each instance has
     * passed its builder's checks.
     */
    private RelatedContentRequestConfig(Builder builder) {
        this.callback = builder.callback;
        this.contentId = builder.contentId;
        this.context = builder.context;
        this.fromTime = builder.fromTime;
        this.toTime = builder.toTime;
        this.userId = builder.userId;
    }

    public static abstract class Builder {
        protected ApiCallback<ContentReferences> callback;
        protected String contentId;
        protected String context;
        protected String userId;
        /**
         * Long.MAX_VALUE marks a time as unset and checkCommonInvariants rejects it, so a caller
         * who passes Long.MAX_VALUE on purpose is treated as not having set the time.
         */
        protected long fromTime = Long.MAX_VALUE;
        protected long toTime = Long.MAX_VALUE;

        /**
         * Each call starts a fresh error list that the subclass's isBuildable fills. For example,
         * a ContentRequestBuilder with no contentId and no toTime records both names and returns
         * null.
         */
        public RelatedContentRequestConfig build() {
            List<String> errors = new ArrayList<>();
            if (isBuildable(errors)) {
                return new RelatedContentRequestConfig(this);
            }
            return null;
        }

        public Builder callback(ApiCallback<ContentReferences> callback) {
            this.callback = callback;
            return this;
        }

        public Builder contentId(String contentId) {
            this.contentId = contentId;
            return this;
        }

        public Builder context(String context) {
            this.context = context;
            return this;
        }

        public Builder fromTime(long fromTime) {
            this.fromTime = fromTime;
            return this;
        }

        public Builder toTime(long toTime) {
            this.toTime = toTime;
            return this;
        }

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        /**
         * Adds each missing shared field to the list as its name followed by a newline. It only
         * appends and never clears the list.
         */
        protected void checkCommonInvariants(List<String> errors) {
            if (callback == null) {
                errors.add("callback\n");
            }
            if (AppUtils.isEmpty(context)) {
                errors.add("context\n");
            }
            if (fromTime == Long.MAX_VALUE) {
                errors.add("fromTime\n");
            }
            if (toTime == Long.MAX_VALUE) {
                errors.add("toTime\n");
            }
        }

        /**
         * Returns true only when no errors were recorded; otherwise it builds a message from the
         * recorded names and returns false. Subclasses must run checkCommonInvariants and add
         * their own errors before calling this.
         */
        protected boolean isBuildable(List<String> errors) {
            if (errors.isEmpty()) {
                return true;
            }

            StringBuilder sb = new StringBuilder("Building a RelatedContentRequest object depends on the following invariant(s):\n\n");
            for (String field : errors) {
                sb.append(field);
            }
            return false;
        }
    }

    public static class ContentRequestBuilder extends Builder {
        public ContentRequestBuilder() {

        }

        /**
         * Requires a non-empty contentId on top of the shared checks, and does not check userId.
         */
        @Override
        protected boolean isBuildable(List<String> errors) {
            super.checkCommonInvariants(errors);
            if (AppUtils.isEmpty(contentId)) {
                errors.add("contentId\n");
            }
            return super.isBuildable(errors);
        }
    }

    public static class UserRequestBuilder extends Builder {
        public UserRequestBuilder() {

        }

        /**
         * Requires a non-empty userId on top of the shared checks, and does not check contentId.
         */
        @Override
        protected boolean isBuildable(List<String> errors) {
            super.checkCommonInvariants(errors);
            if (AppUtils.isEmpty(userId)) {
                errors.add("userId");
            }
            return super.isBuildable(errors);
        }
    }

    public ApiCallback<ContentReferences> getCallback() {
        return callback;
    }

    public String getContentId() {
        return contentId;
    }

    public String getContext() {
        return context;
    }

    public long getFromTime() {
        return fromTime;
    }

    public long getToTime() {
        return toTime;
    }

    public String getUserId() {
        return userId;
    }
}
