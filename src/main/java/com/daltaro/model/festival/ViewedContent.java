/*
 * Represents one feed item: a Content plus its author, pagination position, engagement counts and
 * room metadata. Jackson creates it through the no-arg constructor, and code can also build it
 * through the nested Builder. equals and hashCode compare only content ids, so two items with the
 * same content id are equal whatever their author or timestamp. The static factories make
 * placeholder items whose Content skips validation while the item itself passes build's invariant
 * check. Both the factories and isOwnContent read the login held by the shared Model singleton.
 */
package com.daltaro.model.festival;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.AppUtils;
import com.daltaro.model.ClassInvariant;
import com.daltaro.model.Component;
import com.daltaro.model.Model;

public class ViewedContent extends Component {

    /**
     * A content id with this value makes isOwnContent return true without looking at the author or
     * the login.
     */
    public static final String BACKUP_SELF_USER_ID = "-200";

    /**
     * The id given to the placeholder content built by the no-argument getEmptyViewedContent.
     */
    public static final String EMPTY_ID = "-101";

    public static final String SPINNER_ID = "-100";

    private static final long serialVersionUID = 9123694675043670751L;

    private User author;

    /**
     * isOwnContent and isVideo call methods on this field without a null check, so they require it
     * to be set.
     */
    @ClassInvariant
    private Content content;

    @JsonProperty("pagination_timestamp")
    private long timestamp;

    @JsonProperty("total_engagements")
    private TotalEngagements totalEngagements;

    @JsonProperty("viewer_engagements")
    private ViewerEngagements viewerEngagements;

    @JsonProperty("room_metadata")
    private Metadata metadata;

    @JsonProperty("pagination_index")
    private int paginationIndex;



    public ViewedContent() {
        super();
    }

    /**
     * Copies every builder field as is, so fields never set on the builder keep their defaults:
     * null, 0 or false.
     */
    private ViewedContent(Builder builder) {
        author = builder.author;
        content = builder.content;
        timestamp = builder.timestamp;
        totalEngagements = builder.totalEngagements;
        viewerEngagements = builder.viewerEngagements;
        metadata = builder.metadata;
        paginationIndex = builder.paginationIndex;
    }

    /**
     * The campaign id becomes the content id and contentType its type. The inner Content is built
     * without validation, but the outer build() still runs AppUtils.checkClassInvariants on the
     * item.
     */
    public static ViewedContent getEmptyViewedContent(String campaignId, String contentType) {
        ViewedContent.Builder emptyViewedBuilder = new ViewedContent.Builder();
        emptyViewedBuilder.content(new Content.Builder().id(campaignId).type(contentType).buildWithoutValidation());
        // With no logged-in user the author stays null, so isOwnContent returns false for this
        // item.
        UserLogin userLogin = Model.getInstance().getUserLogin();
        if (userLogin != null) {
            emptyViewedBuilder.author(userLogin.toAuthor());
        }
        return emptyViewedBuilder.build();
    }

    /**
     * Same as the overload above but with the fixed id EMPTY_ID and type "empty".
     */
    public static ViewedContent getEmptyViewedContent() {
        ViewedContent.Builder emptyViewedBuilder = new ViewedContent.Builder();
        emptyViewedBuilder.content(new Content.Builder().id(EMPTY_ID).type("empty").buildWithoutValidation());
        UserLogin userLogin = Model.getInstance().getUserLogin();
        if (userLogin != null) {
            emptyViewedBuilder.author(userLogin.toAuthor());
        }
        return emptyViewedBuilder.build();
    }

    public User getAuthor() {
        return author;
    }

    public void setAuthor(User author) {
        this.author = author;
    }

    public Content getContent() {
        return content;
    }

    public void setContent(Content content) {
        this.content = content;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public TotalEngagements getTotalEngagements() {
        return totalEngagements;
    }

    public ViewerEngagements getViewerEngagements() {
        return viewerEngagements;
    }

    public Metadata getMetadata() {
        return metadata;
    }

    public int getPaginationIndex() {
        return paginationIndex;
    }

    /**
     * A content id of BACKUP_SELF_USER_ID gives true. Otherwise the result is true only when the
     * author, the login and the login id are all non-null and the login id equals the author id.
     * Example: author id "7" with login id "7" gives true, and a login with a null id gives false.
     */
    public boolean isOwnContent() {
        boolean isOwnContent = false;

        if (!content.getId().equals(BACKUP_SELF_USER_ID)) {
            if (author == null) {
                isOwnContent = false;
            } else {
                UserLogin userLogin = Model.getInstance().getUserLogin();
                if (userLogin != null) {
                    String loginUserId = userLogin.getId();
                    if (loginUserId != null && loginUserId.equals(author.getId())) {
                        isOwnContent = true;
                    }
                }
            }
        } else {
            isOwnContent = true;
        }

        return isOwnContent;
    }

    /**
     * Both "video" and "gif" count as video; a null type compares safely and gives false.
     */
    public boolean isVideo() {
        String type = content.getType();
        return "video".equals(type) || "gif".equals(type);
    }

    /**
     * A null metadata gives false instead of throwing.
     */
    public boolean isFeaturedVideo() {
        return (isVideo() && metadata != null && metadata.isFeatured());
    }

    /**
     * Unlike isVideo, this checks content for null first.
     */
    public boolean isVip() {
        return (content != null) && content.isVip();
    }
    @Override
    public String toString() {
        return "ViewedContent{" +
                "author=" + author +
                ", content=" + content +
                ", timestamp=" + timestamp +
                ", totalEngagements=" + totalEngagements +
                ", viewerEngagements=" + viewerEngagements +
                ", metadata=" + metadata +
                ", paginationIndex=" + paginationIndex +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        // isAssignableFrom also accepts subclasses of ViewedContent, not only the exact class.
        if (o != null && ViewedContent.class.isAssignableFrom(o.getClass())) {
            ViewedContent content = (ViewedContent) o;
            // Two items that both lack content are equal.
            if (this.getContent() == null && content.getContent() == null) {
                result = true;
            } else if ((this.getContent() != null || content.getContent() == null)
                    && (this.getContent() == null || content.getContent() != null)) {
                // This point is reached only when both contents are non-null. Example: this has
                // content and the other does not, so the second clause is false and the result
                // stays false.
                if (this.getContent().getId().equals(content.getContent().getId())) {
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only the content id; a null content hashes to 0.
        return this.content == null ? 0 : this.content.getId().hashCode();
    }

    /**
     * Offers three ways to finish: build validates class invariants, buildWithoutValidation skips
     * that check, and emptyBuild returns a blank instance.
     */
    public static class Builder extends FestivalBuilder<ViewedContent> {

        private User author;
        private Content content;
        private long timestamp;
        private TotalEngagements totalEngagements;
        private ViewerEngagements viewerEngagements;
        private Metadata metadata;
        private int paginationIndex;

        public Builder() {
            super();
        }

        public Builder author(User author) {
            this.author = author;
            return this;
        }

        @Override
        public ViewedContent build() {
            return AppUtils.checkClassInvariants(new ViewedContent(this));
        }

        @Override
        public ViewedContent buildWithoutValidation() {
            return new ViewedContent(this);
        }

        @Override
        public ViewedContent emptyBuild() {
            // Ignores every value set on this builder and returns the no-arg instance.
            return new ViewedContent();
        }

        public Builder content(Content content) {
            this.content = content;
            return this;
        }

        public Builder setTimestamp(long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder totalEngagements(TotalEngagements totalEngagements) {
            this.totalEngagements = totalEngagements;
            return this;
        }

        public Builder viewerEngagements(ViewerEngagements viewerEngagements) {
            this.viewerEngagements = viewerEngagements;
            return this;
        }

        public Builder metadata(Metadata metadata) {
            this.metadata = metadata;
            return this;
        }

        public Builder paginationIndex(int paginationIndex) {
            this.paginationIndex = paginationIndex;
            return this;
        }
    }
}
