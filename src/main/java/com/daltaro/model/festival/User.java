/*
 * Models one user of the app: identity, profile text, avatar and preview, engagement and loyalty
 * data, VIP data and login credentials, filled either from JSON or through the nested Builder. The
 * password is kept AES-encrypted in memory: setPassword encrypts it with a key read from app
 * resources, and getPassword decrypts it on each call. Equality and hashing rest on the id alone
 * once it is non-empty. Builder.build runs AppUtils.checkClassInvariants on the result;
 * buildWithoutValidation skips that step.
 */
package com.daltaro.model.festival;

import android.support.annotation.StringDef;
import android.util.Base64;

import com.creator.unicornisland.R;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.AppUtils;
import com.daltaro.application.VictoriousApp;
import com.daltaro.model.Avatar;
import com.daltaro.model.ClassInvariant;
import com.daltaro.model.Entity;
import com.daltaro.model.FanLoyalty;
import com.daltaro.model.Model;
import com.daltaro.model.Sequence;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

/**
 * The user object contains user specific information, such as the avatar, engagements, id and VIP data.
 */

public class User extends Entity
{
    /**
     * Default for maxVideoDuration, used by both the field initializer and the builder, so a user
     * built without setting it, or created through the plain constructor, keeps this value.
     */
    public static final int DEFAULT_MAX_VIDEO_DURATION = 15;

    /**
     * Charset used both to turn the password into bytes before encryption and to turn decrypted
     * bytes back into text.
     */
    private static final String CHARSET = "UTF-8";

    /**
     * Password cipher: AES in ECB mode with PKCS5 padding, so every output is a whole number of
     * 16-byte blocks. For example, a 5-byte password encrypts to 16 bytes before Base64 encoding.
     */
    private static final String CIPHER = "AES/ECB/PKCS5Padding";

    private static final String KEY_TYPE = "AES";

    private static final long serialVersionUID = 1908473630175091975L;

    public static final String API_USER = "API_USER";

    public static final String API_VICTORIAN = "API_VICTORIAN";

    public static final String API_OWNER = "API_OWNER";

    public static final String API_MODERATOR = "API_MODERATOR";

    public static final String API_ADMIN = "API_ADMIN";

    /**
     * The maximum number of characters in a users name.
     */
    public static final int MAX_USER_NAME_SIZE = 20;

    /**
     * Allowed characters in a user name.
     */
    public static final String VALID_USER_NAME = "[a-z0-9_]+";

    /**
     * Allowed values for accessLevel. Neither the field nor setAccessLevel carries this
     * annotation, so lint does not enforce it on them.
     */
    @StringDef({
            API_ADMIN, API_MODERATOR, API_OWNER, API_USER, API_VICTORIAN
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface AccessLevel
    {

    }

    @SuppressWarnings("unused")
    private String accessLevel;

    /**
     * Set only through setIsVerified. The builder has no verified field, so users made by the
     * builder are always unverified.
     */
    private boolean verified;

    private Avatar avatar;

    private Engagements engagements;

    private FanLoyalty fanloyalty;

    @SuppressWarnings("unused")
    @JsonProperty("number_of_followers")
    private int followersCount;

    @SuppressWarnings("unused")
    @JsonProperty("am_following")
    private boolean following;

    /**
     * The identity that equals and hashCode use when it is non-empty, and the only field toAuthor
     * copies.
     */
    private String id;

    @SuppressWarnings("unused")
    private boolean isCreator;

    private String email;

    @JsonProperty("max_video_duration")
    private int maxVideoDuration = DEFAULT_MAX_VIDEO_DURATION;

    private String name;

    @JsonIgnore
    private String newPassword;

    /**
     * setPassword stores the Base64 output of encrypt here and getPassword decrypts it; the
     * builder constructor copies its value in as given.
     */
    private String password;

    /**
     * Marked for AppUtils.checkClassInvariants, which build() applies to each new User.
     */
    @ClassInvariant
    private Preview preview;

    @JsonProperty("profile_location")
    private String profileLocation;

    @JsonProperty("profile_tagline")
    private String profileTagline;

    @JsonProperty("recent_sequences")
    private List<Sequence> recentSequences;

    private VipData vip;

    private String username;

    /**
     * Returns a preview with the asset, initialized with the desired image url parameter.
     */
    public static Preview initializePreview(String imageUrl)
    {
        Preview preview = initializePreview();
        // Takes the first asset of the preview's media, which is the one the private
        // initializePreview placed there, and fills it in place, so the returned preview carries
        // the URL with type image/jpeg.
        Asset asset = preview.getMedia().getAssets().get(0);
        asset.setImageUrl(imageUrl);
        asset.setType("image/jpeg");

        return preview;
    }

    public User()
    {
    }

    /**
     * Copies every builder field as is and leaves verified false; password is not passed through
     * encrypt here, unlike in setPassword.
     */
    private User(Builder builder)
    {
        accessLevel = builder.accessLevel;
        avatar = builder.avatar;
        email = builder.email;
        engagements = builder.engagements;
        fanloyalty = builder.fanloyalty;
        followersCount = builder.followersCount;
        following = builder.following;
        id = builder.id;
        isCreator = builder.isCreator;
        maxVideoDuration = builder.maxVideoDuration;
        name = builder.name;
        newPassword = builder.newPassword;
        password = builder.password;
        preview = builder.preview;
        profileLocation = builder.profileLocation;
        profileTagline = builder.profileTagline;
        recentSequences = builder.recentSequences;
        vip = builder.vip;
        username = builder.username;
    }

    /**
     * Values that AppUtils.isEmpty rejects are returned unchanged, so a stored null password reads
     * back as null; anything else goes through decryptAES.
     */
    private static String decrypt(String string)
    {
        return !AppUtils.isEmpty(string) ? decryptAES(string) : string;
    }

    private static String decryptAES(String string)
    {
        // Stays null unless every step succeeds. The caught exceptions are handed to
        // AppUtils.handleError, and if that returns, the method returns null rather than throwing.
        String decrypted = null;
        // The key is rebuilt from its Base64 resource string on every call. Its decoded length
        // selects AES-128, 192 or 256, and any other length makes cipher.init throw
        // InvalidKeyException.
        byte[] keyBytes = Base64.decode(getDecriptionKey(), Base64.DEFAULT);
        try
        {
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, KEY_TYPE);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, secretKeySpec);
            // Reverses encryptAES: the stored text is Base64-decoded first, then deciphered. Input
            // not produced by encryptAES with the same key usually fails with BadPaddingException
            // or IllegalBlockSizeException, which leads to a null result.
            byte[] decryptedBytes = cipher.doFinal(Base64.decode(string.getBytes(CHARSET), Base64.DEFAULT));
            decrypted = new String(decryptedBytes, CHARSET);
        }
        catch(BadPaddingException |
                IllegalBlockSizeException |
                InvalidKeyException |
                NoSuchAlgorithmException |
                NoSuchPaddingException |
                UnsupportedEncodingException e)
        {
            AppUtils.handleError(e);
        }
        return decrypted;
    }

    /**
     * Input that AppUtils.isEmpty rejects becomes null rather than an encrypted empty string, so
     * an empty password leaves hasValidEmail false.
     */
    private static String encrypt(String string)
    {
        return AppUtils.isEmpty(string) ? null : encryptAES(string);
    }

    private static String encryptAES(String string)
    {
        // Mirror of decryptAES: the UTF-8 bytes are encrypted and the cipher text is
        // Base64-encoded for storage. On any caught failure, the error goes to
        // AppUtils.handleError and null is returned.
        String encrypted = null;
        byte[] keyBytes = Base64.decode(getDecriptionKey(), Base64.DEFAULT);
        try
        {
            SecretKeySpec secretKeySpec = new SecretKeySpec(keyBytes, KEY_TYPE);
            Cipher cipher = Cipher.getInstance(CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec);
            byte[] encryptedBytes = cipher.doFinal(string.getBytes(CHARSET));
            encrypted = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
        }
        catch(BadPaddingException |
                IllegalBlockSizeException |
                InvalidKeyException |
                NoSuchAlgorithmException |
                NoSuchPaddingException |
                UnsupportedEncodingException e)
        {
            AppUtils.handleError(e);
        }
        return encrypted;
    }

    /**
     * Reads the Base64 key text from the app's string resources through VictoriousApp, so both
     * cipher methods need the app resources to be available.
     */
    private static String getDecriptionKey()
    {
        return VictoriousApp.getAppResources().getString(R.string.decrypt_key);
    }

    /**
     * Builds an empty Asset, wrapped in a Media, wrapped in a Preview. The public
     * initializePreview relies on this asset being at index 0 of the media's assets.
     */
    private static Preview initializePreview()
    {
        Asset asset = new Asset();
        Media m = new Media.Builder().asset(asset).build();
        return new Preview.Builder().media(m).build();
    }

    /**
     * The access level granted to the user, one of {@link AccessLevel}.
     */
    public String getAccessLevel()
    {
        return accessLevel;
    }

    public void setAccessLevel(String accessLevel)
    {
        this.accessLevel = accessLevel;
    }

    public Avatar getAvatar()
    {
        return avatar;
    }

    public void setAvatar(Avatar avatar)
    {
        this.avatar = avatar;
    }

    public String getEmail()
    {
        return email;
    }

    public void setEmail(String email)
    {
        this.email = email;
    }


    public Engagements getEngagements()
    {
        return engagements;
    }

    public FanLoyalty getFanLoyalty()
    {
        return fanloyalty;
    }

    public String getUsername()
    {
        return username;
    }

    public void setUsername(String username)
    {
        this.username = username;
    }

    public void setEngagements(Engagements engagements)
    {
        this.engagements = engagements;
    }

    /**
     * Keeps whichever loyalty is further along. A new value replaces the current one only if its
     * level is higher, or if the level is equal and its progress is at least as high. For example,
     * with the current value at level 3, progress 40: level 3 at progress 30 is ignored, while
     * level 3 at 40 or level 4 at 0 replaces it. The first value is always taken when none is
     * stored.
     */
    public void setFanLoyalty(FanLoyalty loyalty)
    {
        if(fanloyalty == null)
        {
            fanloyalty = loyalty;
        } else if(loyalty.getLevel() >= fanloyalty.getLevel())
        {
            if(loyalty.getLevel() == fanloyalty.getLevel())
            {
                if(loyalty.getProgress() >= fanloyalty.getProgress())
                {
                    fanloyalty = loyalty;
                }
            } else
            {
                fanloyalty = loyalty;
            }
        }
    }

    public int getFollowersCount()
    {
        return followersCount;
    }

    public void setFollowersCount(int followersCount)
    {
        this.followersCount = followersCount;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public int getMaxVideoDuration()
    {
        return maxVideoDuration;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getNewPassword()
    {
        return newPassword;
    }

    public void setNewPassword(String newPassword)
    {
        this.newPassword = newPassword;
    }

    /**
     * Decrypts on every call, repeating the key load and cipher work each time; a decryption
     * failure yields null.
     */
    public String getPassword()
    {
        return decrypt(password);
    }

    /**
     * Stores the encrypted form; an empty input stores null.
     */
    public void setPassword(String password)
    {
        this.password = encrypt(password);
    }

    Preview getPreview()
    {
        return preview;
    }

    public void setPreview(Preview preview)
    {
        this.preview = preview;
    }

    public String getProfileLocation()
    {
        return profileLocation;
    }

    public void setProfileLocation(String profileLocation)
    {
        this.profileLocation = profileLocation;
    }

    public String getProfileTagline()
    {
        return profileTagline;
    }

    public void setProfileTagline(String profileTagline)
    {
        this.profileTagline = profileTagline;
    }

    @Deprecated
    public List<Sequence> getRecentSequences()
    {
        return recentSequences;
    }

    @Deprecated
    public void setRecentSequences(List<Sequence> recentSequences)
    {
        this.recentSequences = recentSequences;
    }

    public VipData getVip()
    {
        return vip;
    }

    @SuppressWarnings("unused")
    public void setIsVerified(boolean verified)
    {
        this.verified = verified;
    }

    public boolean isVerified()
    {
        return verified;
    }

    public void setVip(VipData vip)
    {
        this.vip = vip;
    }

    /**
     * Checks the stored encrypted password, not its decrypted value, so no decryption happens
     * here; email and password must both be non-null and non-empty.
     */
    public boolean hasValidEmail()
    {
        return (email != null && !email.isEmpty()) && (password != null && !password.isEmpty());
    }

    @Override
    public int hashCode()
    {
        // Falls back to identity hashing when id is empty, matching equals, which treats a user
        // without an id as equal only to itself.
        return AppUtils.isEmpty(id) ? super.hashCode() : id.hashCode();
    }

    @Override
    public boolean equals(Object object)
    {
        // Two users are equal when they are the same object, or when this user's id is non-empty
        // and equals the other user's id. For example, two instances with id "42" are equal, while
        // two instances with an empty id are not.
        return this == object || null != object && !AppUtils.isEmpty(id) && object instanceof User &&
                id.equals(((User) object).id);
    }

    @Override
    public String toString()
    {
        return "User{" +
                "accessLevel='" + accessLevel + '\'' +
                ", avatar=" + avatar +
                ", email='" + email + '\'' +
                ", engagements=" + engagements +
                ", fanloyalty=" + fanloyalty +
                ", followersCount=" + followersCount +
                ", following=" + following +
                ", id='" + id + '\'' +
                ", isCreator=" + isCreator +
                ", maxVideoDuration=" + maxVideoDuration +
                ", name='" + name + '\'' +
                ", newPassword='" + newPassword + '\'' +
                ", password='" + password + '\'' +
                ", preview=" + preview +
                ", profileLocation='" + profileLocation + '\'' +
                ", profileTagline='" + profileTagline + '\'' +
                ", recentSequences=" + recentSequences +
                ", vip=" + vip +
                ", username='" + username + '\'' +
                ", verified=" + verified +
                '}';
    }

    public boolean isFollowing()
    {
        return following;
    }

    public void setFollowing(boolean following)
    {
        this.following = following;
    }

    @SuppressWarnings("unused")
    public void setIsCreator(boolean isCreator)
    {
        this.isCreator = isCreator;
    }

    public boolean isCreator()
    {
        return isCreator;
    }

    /**
     * Makes a bare User that carries only this user's id; it still equals this user when the id is
     * non-empty.
     */
    public User toAuthor()
    {
        User author = new User();
        author.setId(id);
        return author;
    }

    /**
     * The assets come from the logged-in user's login data through Model, not from this user,
     * while id, name and preview come from this user.
     */
    public ForumUser toForumUser()
    {
        return new ForumUser.Builder()
                .assets(FestivalComponentFacade.getAssets(Model.getInstance().getUserLogin()))
                .id(id)
                .name(name)
                .preview(preview)
                .build();
    }

    /**
     * Collects the fields for a User. Every field starts unset except maxVideoDuration, which
     * starts at DEFAULT_MAX_VIDEO_DURATION to match the plain constructor.
     */
    public static class Builder extends FestivalBuilder<User>
    {
        private String accessLevel;

        private Avatar avatar;

        private Engagements engagements;

        private FanLoyalty fanloyalty;

        private String email;

        private int followersCount;

        private boolean following;

        private String id;

        private boolean isCreator;

        private int maxVideoDuration = DEFAULT_MAX_VIDEO_DURATION;

        private String name;

        private String newPassword;

        private String password;

        private Preview preview;

        private String profileLocation;

        private String profileTagline;

        private List<Sequence> recentSequences;

        private VipData vip;

        private String username;

        public Builder accessLevel(String accessLevel)
        {
            this.accessLevel = accessLevel;
            return this;
        }

        public Builder avatar(Avatar avatar)
        {
            this.avatar = avatar;
            return this;
        }

        @Override
        public User build()
        {
            // Checks the invariants marked on User, such as preview, through
            // AppUtils.checkClassInvariants before returning the object.
            return AppUtils.checkClassInvariants(new User(this));
        }

        @Override
        public User buildWithoutValidation()
        {
            // Builds the same object as build(), but skips the invariant check.
            return new User(this);
        }

        @Override
        public User emptyBuild()
        {
            // Ignores every value set on the builder and returns a User that has only the field
            // defaults.
            return new User();
        }

        public Builder creator(boolean creator)
        {
            isCreator = creator;
            return this;
        }

        public Builder email(String email)
        {
            this.email = email;
            return this;
        }

        public Builder engagements(Engagements engagements)
        {
            this.engagements = engagements;
            return this;
        }

        public Builder fanLoyalty(FanLoyalty fanloyalty)
        {
            this.fanloyalty = fanloyalty;
            return this;
        }

        public Builder followersCount(int followersCount)
        {
            this.followersCount = followersCount;
            return this;
        }

        public Builder following(boolean following)
        {
            this.following = following;
            return this;
        }

        public Builder id(String id)
        {
            this.id = id;
            return this;
        }

        public Builder maxVideoDuration(int maxVideoDuration)
        {
            this.maxVideoDuration = maxVideoDuration;
            return this;
        }

        public Builder name(String name)
        {
            this.name = name;
            return this;
        }

        public Builder newPassword(String newPassword)
        {
            this.newPassword = newPassword;
            return this;
        }

        /**
         * The value goes into User.password as given, without encryption, and getPassword will
         * later pass it through decrypt.
         */
        public Builder password(String password)
        {
            this.password = password;
            return this;
        }

        public Builder preview(Preview preview)
        {
            this.preview = preview;
            return this;
        }

        public Builder profileLocation(String profileLocation)
        {
            this.profileLocation = profileLocation;
            return this;
        }

        public Builder profileTagline(String profileTagline)
        {
            this.profileTagline = profileTagline;
            return this;
        }

        public Builder recentSequences(List<Sequence> recentSequences)
        {
            this.recentSequences = recentSequences;
            return this;
        }

        /**
         * Named setVip, unlike the other builder methods, but it likewise only stores the value
         * and returns the builder.
         */
        public Builder setVip(VipData vip)
        {
            this.vip = vip;
            return this;
        }

        public Builder username(String username)
        {
            this.username = username;
            return this;
        }
    }
}
