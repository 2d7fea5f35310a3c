/*
 * Models one posted item, which can carry text, an image, a gif, a video, a link or a sticker, and
 * extends ContentReference with author, room, release time, tags and local posting state.
 * Instances come either from Jackson, through the public no-argument constructor, or from the
 * nested Builder, whose private constructor path copies the reference fields through super and
 * then every field declared here. isOptimistic and postFailedListener are skipped by Jackson and
 * are set only through code. notifyFailed ties those fields to forumContentRetry: when posting
 * fails, the listener receives the retry handle and this content.
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.AppUtils;
import com.daltaro.fragments.ForumContentRetry;
import com.daltaro.model.Image;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class Content extends ContentReference {

    private static final long serialVersionUID = -8171840855096825088L;

    @JsonProperty("app_id")
    private String appId;

    @JsonProperty("created_by")
    private String createdBy;

    /**
     * This is the handle notifyFailed passes to the listener along with this content, and it is
     * set through the setter or the Builder.
     */
    private ForumContentRetry forumContentRetry;

    /**
     * A gif is stored as a Video, so gif and video share one type but live in separate fields.
     */
    private Video gif;

    private Image image;

    @JsonIgnore
    private boolean isOptimistic;

    @JsonProperty("is_ugc")
    private boolean isUgc;

    private Link link;

    private String moderated;

    /**
     * Jackson also ignores this field, so a parsed Content has no listener and notifyFailed does
     * nothing until one is attached.
     */
    @JsonIgnore
    private PostFailedListener postFailedListener;

    //CHECKSTYLE.OFF: MemberName
    @JsonProperty("released_at")
    private long releasedAt;

    //CHECKSTYLE.ON: MemberName

    @JsonProperty("is_repost")
    private boolean repost;

    @JsonProperty("room_id")
    private String roomId;

    //CHECKSTYLE.OFF: MemberName
    @JsonProperty("share_url")
    private String shareUrl;

    private String status;

    private Sticker sticker;

    //CHECKSTYLE.ON: MemberName

    private List<String> tags;

    private Text text;

    private String title;

    private String description;

    @JsonProperty("user_tags")
    private Map<String, String> userTags;

    private Video video;

    public Content() {
    }

    /**
     * Runs super(builder) first, so ContentReference copies id, isVip, preview, timestamp, type
     * and tracking before this constructor copies each Content field. The tags list and the
     * userTags map are assigned by reference, so later changes made to those same objects show up
     * in the Content.
     */
    private Content(Builder builder) {
        super(builder);
        appId = builder.appId;
        createdBy = builder.createdBy;
        forumContentRetry = builder.forumContentRetry;
        gif = builder.gif;
        image = builder.image;
        isOptimistic = builder.isOptimistic;
        isUgc = builder.isUgc;
        link = builder.link;
        moderated = builder.moderated;
        postFailedListener = builder.postFailedListener;
        releasedAt = builder.releasedAt;
        repost = builder.repost;
        roomId = builder.roomId;
        shareUrl = builder.shareUrl;
        status = builder.status;
        sticker = builder.sticker;
        tags = builder.tags;
        text = builder.text;
        title = builder.title;
        description = builder.description;
        userTags = builder.userTags;
        video = builder.video;
    }

    public ForumContentRetry getForumContentRetry() {
        return forumContentRetry;
    }

    public void setForumContentRetry(ForumContentRetry forumContentRetry) {
        this.forumContentRetry = forumContentRetry;
    }

    public Video getGif() {
        return gif;
    }

    public void setGif(Video gif) {
        this.gif = gif;
    }

    /**
     * This getter is package-private, so only classes in this package can read the image, while
     * setImage is public.
     */
    Image getImage() {
        return image;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public Link getLink() {
        return link;
    }

    public void setLink(Link link) {
        this.link = link;
    }

    public long getReleasedAt() {
        return releasedAt;
    }

    public void setReleasedAt(long releasedAt) {
        this.releasedAt = releasedAt;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public List<String> getTags() {
        return tags;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public Text getText() {
        return text;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns an immutable empty map when no "user_tags" key was present, so callers can look up
     * keys without a null check. A stored map is returned itself, not a copy.
     */
    public Map<String, String> getUserTags() {
        return userTags != null ? userTags : Collections.<String, String>emptyMap();
    }

    public Video getVideo() {
        return video;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public boolean isOptimistic() {
        return isOptimistic;
    }

    public boolean isRepost() {
        return repost;
    }

    public void setRepost(boolean repost) {
        this.repost = repost;
    }

    /**
     * Does nothing when no listener is attached. Otherwise it hands the listener the stored
     * forumContentRetry, which may be null, together with this instance.
     */
    public void notifyFailed() {
        if (postFailedListener != null) {
            postFailedListener.onPostingFailed(forumContentRetry, this);
        }
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public void setIsOptimistic(boolean isOptimistic) {
        this.isOptimistic = isOptimistic;
    }

    public void setIsUgc(boolean isUgc) {
        this.isUgc = isUgc;
    }

    public void setModerated(String moderated) {
        this.moderated = moderated;
    }

    public void setPostFailedListener(PostFailedListener postFailedListener) {
        this.postFailedListener = postFailedListener;
    }

    /**
     * Appends the ContentReference toString after the closing brace, so the output lists this
     * class's fields first and the reference fields after them.
     */
    @Override
    public String toString() {
        return "Content{" +
                "appId='" + appId + '\'' +
                ", createdBy='" + createdBy + '\'' +
                ", forumContentRetry=" + forumContentRetry +
                ", gif=" + gif +
                ", image=" + image +
                ", isOptimistic=" + isOptimistic +
                ", isUgc=" + isUgc +
                ", link=" + link +
                ", moderated='" + moderated + '\'' +
                ", postFailedListener=" + postFailedListener +
                ", releasedAt=" + releasedAt +
                ", repost=" + repost +
                ", shareUrl='" + shareUrl + '\'' +
                ", status='" + status + '\'' +
                ", tags=" + tags +
                ", text=" + text +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", userTags=" + userTags +
                ", video=" + video +
                '}' + super.toString();
    }

    /**
     * Receives, through notifyFailed, the retry handle stored on the content and the content
     * itself.
     */
    public interface PostFailedListener {

        void onPostingFailed(final ForumContentRetry forumContentRetry, Content content);
    }

    /**
     * Passes itself as the self type to ContentReference.Builder, so inherited setters such as id
     * or type return Content.Builder and chain with the setters here in any order. Each call to
     * build creates a new Content from the builder's current fields.
     */
    public static class Builder extends ContentReference.Builder<Builder, Content> {

        /**
         * Each field mirrors a Content field and is copied by the private constructor, and any
         * field left unset stays null, false or 0.
         */
        private String appId;
        private String createdBy;
        private String description;
        private ForumContentRetry forumContentRetry;
        private Video gif;
        private Image image;
        private boolean isOptimistic;
        private boolean isUgc;
        private Link link;
        private String moderated;
        private PostFailedListener postFailedListener;
        private long releasedAt;
        private boolean repost;
        private String roomId;
        private String shareUrl;
        private String status;
        private Sticker sticker;
        private List<String> tags;
        private Text text;
        private String title;
        private Map<String, String> userTags;
        private Video video;

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * Overrides the base build, so the result is a Content rather than a ContentReference, and
         * passes it through AppUtils.checkClassInvariants before returning it.
         */
        @Override
        public Content build() {
            return AppUtils.checkClassInvariants(new Content(this));
        }

        /**
         * Uses the same construction as build but skips the AppUtils.checkClassInvariants call.
         */
        @Override
        public Content buildWithoutValidation() {
            return new Content(this);
        }

        /**
         * Ignores every builder field and returns a Content made by the no-argument constructor.
         */
        @Override
        public Content emptyBuild() {
            return new Content();
        }

        public Builder createdBy(String createdBy) {
            this.createdBy = createdBy;
            return this;
        }

        public Builder forumContentRetry(ForumContentRetry forumContentRetry) {
            this.forumContentRetry = forumContentRetry;
            return this;
        }

        public Builder gif(Video gif) {
            this.gif = gif;
            return this;
        }

        public Builder image(Image image) {
            this.image = image;
            return this;
        }

        public Builder isOptimistic(boolean isOptimistic) {
            this.isOptimistic = isOptimistic;
            return this;
        }

        public Builder isUgc(boolean isUgc) {
            this.isUgc = isUgc;
            return this;
        }

        public Builder moderated(String moderated) {
            this.moderated = moderated;
            return this;
        }

        public Builder postFailedListener(PostFailedListener postFailedListener) {
            this.postFailedListener = postFailedListener;
            return this;
        }

        public Builder releasedAt(long releasedAt) {
            this.releasedAt = releasedAt;
            return this;
        }

        public Builder repost(boolean repost) {
            this.repost = repost;
            return this;
        }

        public Builder roomId(String roomId) {
            this.roomId = roomId;
            return this;
        }

        /**
         * Despite its set prefix, unlike most of the other builder setters, it returns the builder
         * for chaining like they do.
         */
        public Builder setLink(Link link) {
            this.link = link;
            return this;
        }

        public Builder setTags(List<String> tags) {
            this.tags = tags;
            return this;
        }

        public Builder shareUrl(String shareUrl) {
            this.shareUrl = shareUrl;
            return this;
        }

        public Builder status(String status) {
            this.status = status;
            return this;
        }

        public Builder sticker(Sticker sticker) {
            this.sticker = sticker;
            return this;
        }

        public Builder text(Text text) {
            this.text = text;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder description(String description) {
            this.description = description;
            return this;
        }

        public Builder userTags(Map<String, String> userTags) {
            this.userTags = userTags;
            return this;
        }

        public Builder video(Video video) {
            this.video = video;
            return this;
        }
    }
}
