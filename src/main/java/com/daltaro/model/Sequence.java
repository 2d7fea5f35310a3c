/*
 * Models a deprecated feed item parsed from snake_case JSON: its content nodes, author, counts,
 * flags and preview, plus, for streams, a nested list of further Sequence objects. The int
 * constants name item kinds for lists that mix content with headers, footers and shelves. Like
 * state is kept both in the liked flag and in the likes count in SequenceCounts. liked() and
 * unliked() change the two together so they stay in step.
 */
package com.daltaro.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.model.festival.User;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;
import java.util.List;

/**
 * A sequence can contain one or more Nodes.
 */
@Deprecated
public class Sequence extends AbstractSequence {

    private static final long serialVersionUID = 8299576722662040005L;

    /**
     * Type codes are plain ints. No constant here takes 9, and the footer value 11 sits between
     * UNKNOWN and HEADER, so check for collisions before adding a code.
     */
    public static final int VIDEO = 0;

    public static final int GIF = 1;

    public static final int IMAGE = 2;

    public static final int POLL = 3;

    public static final int QUOTE = 4;

    public static final int MEME = 5;

    public static final int STREAM = 6;

    public static final int ANNOUNCEMENT = 7;

    public static final int TEXT = 8;

    public static final int UNKNOWN = 10;

    public static final int HEADER = 12;

    public static final int ITEM_TYPE_FOOTER = 11;

    public static final int SHELF_MARQUEE = 13;

    public static final int SHELF_TRENDING_HASHTAG = 14;

    public static final int SHELF_TRENDING_USER = 15;

    public static final int SHELF_TRENDING_TOPIC = 16;

    public static final int SHELF_FEATURED_COLLECTION = 17;

    /**
     * Source-retained marker with no values attached; it carries no constraint at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SequenceType {
    }

    @JsonProperty("am_liking")
    private boolean liked;

    private Category category;

    private Tracking tracking;

    @JsonProperty("created_by")
    private String createdBy;

    private String description;

    @JsonProperty("display_order")
    private int displayOrder;

    @JsonProperty("entry_label")
    private String entryLabel;

    @JsonProperty("expires_at")
    private Date expiresAt;

    @JsonProperty("has_reposted")
    private boolean hasReposted;

    @JsonProperty("name_embedded_in_content")
    private boolean nameEmbeddedInContent;

    @JsonProperty("is_featured")
    private boolean isFeatured;

    @JsonProperty("is_gif_style")
    private boolean isGifStyle;

    @JsonProperty("is_remix")
    private boolean isRemix;

    @JsonProperty("is_repost")
    private boolean isRepost;

    @JsonProperty("released_at")
    private Date releasedAt;

    @JsonProperty("sequence_counts")
    private SequenceCounts sequenceCounts;

    @JsonProperty("ugc_post_allowed")
    private boolean ugcPostAllowed;

    @JsonProperty("parent_user")
    private User parentUser;

    @JsonProperty("parent_user_id")
    private String parentUserId;

    private int permissions;

    private Preview preview;

    /**
     * Boxed so a missing "count" key stays null; getCount turns that into 0.
     */
    private Integer count;

    private List<Node> nodes;

    private String status;

    private User user;

    @JsonProperty("trending_topic_name")
    private String trendingTopicName;

    @JsonProperty("stream_content_type")
    private StreamContentType streamContentType;

    /**
     * Each element is a full Sequence, so stream items can themselves hold stream items.
     */
    @JsonProperty("stream_items")
    private List<Sequence> streamItems;

    public int getCount() {
        return (count == null) ? 0 : count;
    }

    @Override
    public String getId() {
        // id and name are inherited fields from AbstractSequence. These accessors read and write
        // them directly, so setId and setName replace the parsed values.
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public int getPermissions() {
        return permissions;
    }

    public void setPermissions(int permissions) {
        this.permissions = permissions;
    }

    public Preview getPreview() {
        return preview;
    }

    public void setPreview(Preview preview) {
        this.preview = preview;
    }

    public String getStatus() {
        return status;
    }

    public Category getCategory() {
        return category;
    }

    public boolean isRemix() {
        return isRemix;
    }

    public boolean isRepost() {
        return isRepost;
    }

    public boolean isFeatured() {
        return isFeatured;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public List<Node> getNodes() {
        return nodes;
    }

    public StreamContentType getStreamContentType() {
        return streamContentType;
    }

    public List<Sequence> getStreamItems() {
        return streamItems;
    }

    public boolean isLiked() {
        return liked;
    }

    /**
     * Only a change from unliked to liked bumps the count. Example: liked false with likes 4
     * becomes liked true with likes 5, and a second call leaves both unchanged. sequenceCounts
     * must be non-null when the flag flips.
     */
    public void liked() {
        if (!liked) {
            liked = true;
            sequenceCounts.incrementLikeCount();
        }
    }

    /**
     * Mirror of liked(): from liked with likes 5, it sets false and drops the count to 4. On an
     * unliked item it does nothing, so the count is never decremented twice.
     */
    public void unliked() {
        if (liked) {
            liked = false;
            sequenceCounts.decrementLikeCount();
        }
    }
}
