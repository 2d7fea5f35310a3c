/*
 * Jackson-mapped user account: profile data, follow state, video limits, avatar and fan loyalty.
 * The password field holds Base64 text of AES ciphertext. setPassword encrypts with a key taken
 * from an app string resource, and getPassword decrypts it back on every call. Identity rests on
 * id: equals compares ids and hashCode hashes the id when one is present. setFanloyalty only lets
 * the loyalty stay level or move upward.
 */
package com.daltaro.model;

import android.util.Base64;

import com.creator.unicornisland.R;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.daltaro.AppUtils;
import com.daltaro.application.VictoriousApp;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class User extends Entity {

    private static final long serialVersionUID = 1908473630175091975L;

    // Constants
    // region
    private static final String CHARSET = "UTF-8";
    /**
     * Resolved once when the class loads, through VictoriousApp.getAppResources, so the app
     * resources must be reachable before anything first touches User. The string is Base64 text
     * that is decoded into key bytes on each encrypt or decrypt call.
     */
    private static final String DECRYPTION_KEY = VictoriousApp.getAppResources().getString(R.string.decrypt_key);
    private static final String KEY_TYPE = "AES";
    /**
     * ECB mode takes no IV, so cipher.init needs only the key, and decryption needs nothing but
     * the stored ciphertext.
     */
    private static final String CIPHER = "AES/ECB/PKCS5Padding";
    /**
     * Jackson leaves the field initializer in place when "max_video_duration" is missing, so a
     * parsed user without that key still gets 15.
     */
    public static final int DEFAULT_MAX_VIDEO_DURATION = 15;
    // endregion

    private String id;

    private String email;

    private String name;

    // Stored encrypted; see getPassword / setPassword
    private String password;

    @SuppressWarnings("unused")
    @JsonIgnore
    private String newPassword;

    @JsonProperty("profile_image")
    private String profileImage;

    @JsonProperty("profile_location")
    private String profileLocation;

    @JsonProperty("profile_tagline")
    private String profileTagline;

    /**
     * Filled from the JSON key "am_following"; defaults to false when the key is missing.
     */
    @JsonProperty("am_following")
    private boolean following;

    @JsonProperty("number_of_followers")
    private int followersCount;

    @SuppressWarnings("unused")
    @JsonProperty("recent_sequences")
    private List<Sequence> recentSequences;

    @JsonProperty("max_video_duration")
    private int maxVideoDuration = DEFAULT_MAX_VIDEO_DURATION;

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    private Preview preview;

    @SuppressWarnings({"unused", "FieldCanBeLocal"})
    private boolean isCreator;

    /**
     * Replace this only through setFanloyalty, which guards against moving down.
     */
    @SuppressWarnings("unused")
    private FanLoyalty fanloyalty;

    private Avatar avatar;

    // Public Methods
    // region
    public void setIsCreator(boolean isCreator) {
        this.isCreator = isCreator;
    }

    public boolean isCreator() {
        return isCreator;
    }

    // Only accepts a loyalty that is not lower than the current one
    public void setFanloyalty(FanLoyalty value) {
        // The first value is stored unconditionally, even if it is null.
        if (fanloyalty == null) {
            fanloyalty = value;
        } else if (value.getLevel() >= fanloyalty.getLevel()) {
            // At the same level, lower progress is rejected. Example: current level 2 with
            // progress 40; level 2 with progress 30 returns here, level 2 with progress 50 is
            // stored, and level 3 with progress 0 is stored.
            if (value.getLevel() == fanloyalty.getLevel() && value.getProgress() < fanloyalty.getProgress()) {
                return;
            }
            fanloyalty = value;
        }
    }

    public FanLoyalty getFanloyalty() {
        return fanloyalty;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String mEmail) {
        this.email = mEmail;
    }

    public String getName() {
        return name;
    }

    public void setName(String mName) {
        this.name = mName;
    }

    public String getPassword() {
        // Decrypts on every call. It returns null when decryption fails, and returns an empty or
        // null stored value unchanged.
        return decrypt(password);
    }

    public void setPassword(String value) {
        // A value that AppUtils.isEmpty accepts is stored as null, and so is a value whose
        // encryption fails.
        this.password = encrypt(value);
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String mNewPassword) {
        newPassword = mNewPassword;
    }

    public String getProfileImage() {
        return profileImage;
    }

    public void setProfileImage(String mProfileImage) {
        profileImage = mProfileImage;
    }

    public String getProfileLocation() {
        return profileLocation;
    }

    public void setProfileLocation(String mProfileLocation) {
        profileLocation = mProfileLocation;
    }

    public String getProfileTagline() {
        return profileTagline;
    }

    public void setProfileTagline(String mProfileTagline) {
        profileTagline = mProfileTagline;
    }

    public boolean isFollowing() {
        return following;
    }

    public void setFollowing(boolean following) {
        this.following = following;
    }

    public int getFollowersCount() {
        return followersCount;
    }

    public void setFollowersCount(int followersCount) {
        this.followersCount = followersCount;
    }

    public List<Sequence> getRecentSequences() {
        return recentSequences;
    }

    public int getMaxVideoDuration() {
        return maxVideoDuration;
    }

    public void setMaxVideoDuration(int maxVideoDuration) {
        this.maxVideoDuration = maxVideoDuration;
    }

    public Preview getPreview() {
        return preview;
    }

    public void setPreview(Preview preview) {
        this.preview = preview;
    }

    public Avatar getAvatar() {
        return avatar;
    }

    @Override
    public String toString() {
        return "User{" +
                "id='" + id + '\'' +
                ", email='" + email + '\'' +
                ", name='" + name + '\'' +
                ", password='" + password + '\'' +
                ", newPassword='" + newPassword + '\'' +
                ", profileImage='" + profileImage + '\'' +
                ", profileLocation='" + profileLocation + '\'' +
                ", profileTagline='" + profileTagline + '\'' +
                ", following=" + following +
                ", followersCount=" + followersCount +
                ", recentSequences=" + recentSequences +
                ", maxVideoDuration=" + maxVideoDuration +
                ", preview=" + preview +
                ", isCreator=" + isCreator +
                ", fanloyalty=" + fanloyalty +
                ", avatar=" + avatar +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Any non-User object gives false; the null check is covered by instanceof as well.
        if (o == null || !(o instanceof User)) return false;

        User user = (User) o;

        // Two users both without an id are equal only when they are the same instance, because a
        // null id makes this false.
        return id != null && id.equals(user.id);

    }

    @Override
    public int hashCode() {
        // With no usable id, this falls back to Object's identity hash, so such users hash by
        // instance.
        if (AppUtils.isEmpty(id)) {
            return super.hashCode();
        }

        return id.hashCode();
    }

    public boolean hasValidEmail() {
        // Checks only that email and the stored encrypted password are non-empty; it does no
        // format check on the address.
        return email != null && !email.isEmpty() && password != null && !password.isEmpty();
    }
    // endregion

    // Private Methods
    // region
    private static String decrypt(String value) {
        // Values that AppUtils.isEmpty accepts, such as null, are returned as they are and never
        // reach the cipher.
        return !AppUtils.isEmpty(value) ? decryptAES(value) : value;
    }

    private static String encrypt(String value) {
        // Unlike decrypt, an empty input becomes null rather than being returned unchanged.
        return !AppUtils.isEmpty(value) ? encryptAES(value) : null;
    }

    private static String encryptAES(String text) {
        // The key is decoded from its Base64 resource string on every call, and a new Cipher is
        // fetched each time.
        byte[] keyBytes = Base64.decode(DECRYPTION_KEY, Base64.DEFAULT);
        byte[] encryptedBytes;

        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            Key secretKey = new SecretKeySpec(keyBytes, KEY_TYPE);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            // The text is encoded as UTF-8 before encryption, and decryptAES uses the same charset
            // to rebuild the string.
            encryptedBytes = cipher.doFinal(text.getBytes(CHARSET));
        } catch (BadPaddingException | IllegalBlockSizeException | InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | UnsupportedEncodingException exception) {
            // The error is handed to AppUtils.handleError and encryption yields null, so
            // setPassword ends up storing null.
            AppUtils.handleError(exception);
            encryptedBytes = null;
        }

        String encryptedText = null;

        if (encryptedBytes != null) {
            // Encoded with the DEFAULT flag; decryptAES decodes with the same flag, so it reads
            // this output back.
            encryptedText = Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
        }

        return encryptedText;
    }

    private static String decryptAES(String text) {
        byte[] keyBytes = Base64.decode(DECRYPTION_KEY, Base64.DEFAULT);
        byte[] encryptedBytes;
        String decryptedText = null;

        try {
            Cipher cipher = Cipher.getInstance(CIPHER);
            Key secretKey = new SecretKeySpec(keyBytes, KEY_TYPE);
            cipher.init(Cipher.DECRYPT_MODE, secretKey);

            // Reverses encryptAES: the stored text is first Base64-decoded, then decrypted.
            encryptedBytes = Base64.decode(text.getBytes(CHARSET), Base64.DEFAULT);
            byte[] decryptedBytes = cipher.doFinal(encryptedBytes);
            decryptedText = new String(decryptedBytes, CHARSET);
        } catch (BadPaddingException | IllegalBlockSizeException | InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | UnsupportedEncodingException exception) {
            // On a cipher or charset failure, decryptedText stays null and getPassword returns
            // null.
            AppUtils.handleError(exception);
        }

        return decryptedText;
    }
    // endregion
}
