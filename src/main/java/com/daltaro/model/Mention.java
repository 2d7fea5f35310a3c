/*
 * Represents an @-mention of a user in a persistable form "@{id:name}" and a displayable form. One
 * constructor builds the persistable form from a User and leaves the displayable form null; the
 * other takes both strings as given. MentionFactory scans raw comment text with
 * AppUtils.mentionMatcher and turns each match into a Mention.
 */
package com.daltaro.model;

import com.daltaro.AppUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.regex.Matcher;

/**
 * Mention Model
 */
@Deprecated
public class Mention {
    private String mUserId;
    private String mPersistableMentionFormat;
    private String mDisplayableMentionFormat;

    /**
     * For example, a user with id "7" and name "x" yields "@{7:x}". A null user throws
     * NullPointerException at user.getId().
     */
    public Mention(com.daltaro.model.festival.User user){
        mUserId = user.getId();
        mPersistableMentionFormat = createPersistableMentionFormat(user);
    }

    public Mention(String userId, String persistableMention, String displayableMention) {
        mUserId = userId;
        mPersistableMentionFormat = persistableMention;
        mDisplayableMentionFormat = displayableMention;
    }

    private String createPersistableMentionFormat(com.daltaro.model.festival.User user) {
        return "@{" + user.getId() + ":" + user.getName() + "}";
    }

    public String getPersistableMentionFormat() {
        return mPersistableMentionFormat;
    }

    public String getDisplayableMentionFormat() {
        return mDisplayableMentionFormat;
    }

    public String getUserId() {
        return mUserId;
    }

    /**
     * Only the id changes; the persistable text keeps the id it was built with.
     */
    public void setUserId(final String userId) {
        this.mUserId = userId;
    }

    /**
     * A Mention built from a User has null displayable text, so any two such mentions compare
     * equal and hash to 0, whichever users they name. getClass keeps subclasses from matching.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        final Mention mention = (Mention) o;

        // Equality uses only the displayable text, and hashCode uses the same text.
        return mDisplayableMentionFormat != null
                ? mDisplayableMentionFormat.equals(mention.mDisplayableMentionFormat)
                : mention.mDisplayableMentionFormat == null;

    }

    @Override
    public int hashCode() {
        // Uses the displayable text so it agrees with equals; a null text hashes to 0.
        return mDisplayableMentionFormat != null ? mDisplayableMentionFormat.hashCode() : 0;
    }

    @Override
    public String toString() {
        return "Mention{" +
                "userId='" + mUserId + '\'' +
                ", persistableMention='" + mPersistableMentionFormat + '\'' +
                ", displayableMention='" + mDisplayableMentionFormat + '\'' +
                '}';
    }

    @Deprecated
    public static class MentionFactory {

        public static Set<Mention> extractPersistableMentionsFromComment(
                final String rawCommentText) {

            // The set keys on displayable text, so two matches with the same display name but
            // different ids keep only the first one added. The set has no order, and text with no
            // matches gives an empty set.
            final Set<Mention> mentions = new HashSet<>();

            final Matcher matcher = AppUtils.mentionMatcher(
                    rawCommentText
            );

            while (matcher.find()) {
                // The whole match becomes the persistable form, and groups 1 and 2 are read as
                // user id and display name, so the AppUtils pattern must define those groups in
                // that order.
                final String persistableMention = matcher.group();
                final String userId = matcher.group(1);
                final String displayName = matcher.group(2);

                final Mention mention = new Mention(
                        userId,
                        persistableMention,
                        displayName
                );

                mentions.add(mention);
            }
            return mentions;
        }
    }
}
