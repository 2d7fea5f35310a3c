/*
 * Holds one forum user's account fields, filled either through the no-argument constructor plus
 * setters or through ForumUser.Builder, whose private-constructor path copies every builder field
 * across. Each builder setter stores one value and returns the builder for chaining. build() then
 * hands the new object to AppUtils.checkClassInvariants and returns its result,
 * buildWithoutValidation() skips that call, and emptyBuild() ignores the builder's fields
 * altogether. toFestivalUser() projects the account fields onto a new User.
 */
package com.daltaro.model.festival;

import com.daltaro.AppUtils;
import com.daltaro.model.ClassInvariant;
import com.daltaro.model.Entity;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ForumUser extends Entity {

    @SuppressWarnings("unused")
    private static final long serialVersionUID = 327550708897654360L;

    /**
     * Gson's @SerializedName maps this field to the JSON key "access_level"; the other
     * fields carry no such mapping.
     */
    @SerializedName("access_level")
    private String accessLevel;

    private List<Asset> assets;

    private String id;

    private String name;

    private String username;

    @ClassInvariant
    Preview preview;

    public String getAccessLevel() {
        return accessLevel;
    }

    public ForumUser() {
        super();
    }

    /**
     * The new object shares the list instance the builder held, so a list passed to Builder.assets
     * and changed later by its caller changes here too.
     */
    private ForumUser(Builder builder) {
        this.accessLevel = builder.accessLevel;
        this.assets = builder.assets;
        this.id = builder.id;
        this.name = builder.name;
        this.username = builder.username;
        this.preview = builder.preview;
    }

    public void setAccessLevel(String accessLevel) {
        this.accessLevel = accessLevel;
    }

    public void setAssets(List<Asset> assets) {
        this.assets = assets;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getUsername() {
        return username;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Package-private, unlike the other setters, so only code in this package can change the
     * username after construction.
     */
    void setUsername(String username) {
        this.username = username;
    }

    /**
     * Package-private, unlike the other getters; setPreview is public.
     */
    Preview getPreview() {
        return preview;
    }

    public void setPreview(Preview preview) {
        this.preview = preview;
    }

    /**
     * Copies access level, preview, id, name and username into a fresh User. Assets have no
     * counterpart and are left behind, and the preview object is shared rather than copied.
     */
    public User toFestivalUser() {
        User user = new User();
        user.setAccessLevel(accessLevel);
        user.setPreview(preview);
        user.setId(id);
        user.setName(name);
        user.setUsername(username);
        return user;
    }

    @Override
    public String toString() {
        return "ForumUser{" +
                "accessLevel='" + accessLevel + '\'' +
                ", assets=" + assets +
                ", id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", username='" + username + '\'' +
                ", preview=" + preview +
                '}';
    }

    public static class Builder extends FestivalBuilder<ForumUser> {

        private String accessLevel;

        private List<Asset> assets;

        private String id;

        private String name;

        private String username;

        private Preview preview;

        /**
         * Constructs through the private constructor, then returns whatever
         * AppUtils.checkClassInvariants returns for that object.
         */
        public ForumUser build() {
            return AppUtils.checkClassInvariants(new ForumUser(this));
        }

        public ForumUser buildWithoutValidation() {
            return new ForumUser(this);
        }

        /**
         * Uses the no-argument constructor, so every value set on this builder is dropped.
         */
        public ForumUser emptyBuild() {
            return new ForumUser();
        }

        public Builder accessLevel(String accessLevel) {
            this.accessLevel = accessLevel;
            return this;
        }

        /**
         * Each call starts a new one-element list, so asset(a).asset(b) leaves assets as [b]; use
         * assets(list) to supply several.
         */
        public Builder asset(Asset asset) {
            assets = new ArrayList<Asset>();
            assets.add(asset);
            return this;
        }

        public Builder assets(List<Asset> assets) {
            this.assets = assets;
            return this;
        }

        public Builder id(String id) {
            this.id = id;
            return this;
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder username(String username) {
            this.username = username;
            return this;
        }

        public Builder preview(Preview preview) {
            this.preview = preview;
            return this;
        }
    }
}
