/*
 * Holds the fields every content item shares: id, VIP flag, preview, pagination timestamp, type
 * and tracking. Its generic Builder uses a self type B, so subclass builders such as the one in
 * Content inherit fluent setters. getType normalizes the raw type string into one of the declared
 * constants, and getTimestamp turns the stored string into a long.
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.AppUtils;
import com.daltaro.model.ClassInvariant;
import com.daltaro.model.Entity;
import com.daltaro.model.Tracking;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

public class ContentReference extends Entity {

    /**
     * These are the recognized content types, and getType maps any raw value that matches none of
     * the first nine to UNKNOWN.
     */
    public static final String GIF = "gif";
    public static final String IMAGE = "image";
    public static final String LINK = "link";
    public static final String POLL = "poll";
    public static final String TEXT = "text";
    public static final String VIDEO = "video";
    public static final String STICKER = "sticker";
    public static final String EMPTY = "empty";
    public static final String SPINNER = "spinner";
    public static final String UNKNOWN = "unknown";

    private static final long serialVersionUID = 3578713140032689704L;

    private String id;

    @JsonProperty("is_vip")
    private boolean isVip;

    @ClassInvariant
    private Preview preview;

    /**
     * Kept as the raw "pagination_timestamp" string, which getTimestamp converts on each call.
     */
    @JsonProperty("pagination_timestamp")
    private String timestamp;

    @ClassInvariant
    private String type;

    @ClassInvariant
    private Tracking tracking;

    public ContentReference() {
    }

    /**
     * This constructor is package-private, and Content's constructor reaches it through
     * super(builder).
     */
    ContentReference(Builder builder) {
        this.id = builder.id;
        this.isVip = builder.isVip;
        this.preview = builder.preview;
        this.timestamp = builder.timestamp;
        this.type = builder.type;
        this.tracking = builder.tracking;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Preview getPreview() {
        return preview;
    }

    public void setPreview(Preview preview) {
        this.preview = preview;
    }

    /**
     * Parses the stored string with AppUtils.parseLong, passing 0L as the fallback, and repeats
     * the parse on every call with no caching.
     */
    public long getTimestamp() {
        return AppUtils.parseLong(timestamp, 0L);
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public Tracking getTracking() {
        return tracking;
    }

    public void setTracking(Tracking tracking) {
        this.tracking = tracking;
    }

    /**
     * Returns null for a null type and otherwise normalizes the value: each of the nine known
     * strings comes back as its constant, and anything else becomes UNKNOWN. For example, "poll"
     * returns POLL, while "Poll" or "audio" return "unknown" because the switch compares strings
     * exactly. The raw field is left unchanged, so toString still prints the original value.
     */
    public String getType() {
        String contentType;

        if (type == null) {
            return null;
        }

        switch (type) {
            case GIF:
                contentType = GIF;
                break;
            case IMAGE:
                contentType = IMAGE;
                break;
            case LINK:
                contentType = LINK;
                break;
            case POLL:
                contentType = POLL;
                break;
            case TEXT:
                contentType = TEXT;
                break;
            case VIDEO:
                contentType = VIDEO;
                break;
            case STICKER:
                contentType = STICKER;
                break;
            case EMPTY:
                contentType = EMPTY;
                break;
            case SPINNER:
                contentType = SPINNER;
                break;
            default:
                contentType = UNKNOWN;
        }

        return contentType;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isVip() {
        return isVip;
    }

    @Override
    public String toString() {
        return "ContentReference{" +
                "id='" + id + '\'' +
                ", isVip=" + isVip +
                ", preview=" + preview +
                ", timestamp='" + timestamp + '\'' +
                ", type='" + type + '\'' +
                ", tracking=" + tracking +
                '}';
    }

    /**
     * B is the concrete builder type that the setters return for chaining, and T is the type being
     * built. The setters cast this to B without a check, which holds only while each subclass
     * passes itself as B, as Content.Builder does.
     */
    public static class Builder<B extends Builder<B, T>, T extends ContentReference> extends FestivalBuilder<T> {

        private String id;
        private boolean isVip;
        private Preview preview;
        private String timestamp;
        private String type;
        private Tracking tracking;

        /**
         * Always constructs a plain ContentReference, so a subclass builder must override build,
         * buildWithoutValidation and emptyBuild to produce its own type.
         */
        @SuppressWarnings("unchecked")
        @Override
        public T build() {
            return (T) AppUtils.checkClassInvariants(new ContentReference(this));
        }

        @SuppressWarnings("unchecked")
        @Override
        public T buildWithoutValidation() {
            return (T) new ContentReference(this);
        }

        @SuppressWarnings("unchecked")
        @Override
        public T emptyBuild() {
            return (T) new ContentReference();
        }

        public B id(String id) {
            this.id = id;
            return (B) this;
        }

        public B isVip(boolean isVip) {
            this.isVip = isVip;
            return (B) this;
        }

        public B preview(final Preview preview) {
            this.preview = preview;
            return (B) this;
        }

        public B timestamp(final String timestamp) {
            this.timestamp = timestamp;
            return (B) this;
        }

        public B tracking(final Tracking tracking) {
            this.tracking = tracking;
            return (B) this;
        }

        public B type(final String type) {
            this.type = type;
            return (B) this;
        }
    }

    /**
     * Source retention makes the compiler discard this annotation, so it has no effect at run
     * time. It can be placed on types, fields, methods, parameters and local variables.
     */
    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.TYPE, ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER, ElementType.LOCAL_VARIABLE})
    public @interface Type { }
}
