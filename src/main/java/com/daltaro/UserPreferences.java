/*
 * Wraps Kit's SharedPreferences as a singleton holding tokens, account type, notification and
 * experiment sets, timestamps and a legacy stored user profile. The constructor runs once per
 * process, on the first getInstance call, and in one batched edit records first-install status,
 * picks the backend endpoint, creates a persistent UUID and detects a version-code increase. Those
 * results are cached in fields, while most getters read preferences live. Setters write through
 * apply(), so later reads in the process see the value at once while the disk write happens
 * asynchronously.
 */
package com.daltaro;

import android.content.SharedPreferences;
import android.util.Base64;

import com.creator.unicornisland.R;
import com.daltaro.application.VictoriousApp;
import com.daltaro.model.DormantStatementImageList;
import com.daltaro.model.Preview;
import com.daltaro.model.PreviewAsset;
import com.daltaro.model.UserLogin;
import com.daltaro.net.ApiRequest;
import com.daltaro.net.BackendEndpoint;
import com.daltaro.parsers.Parsers;
import com.sileria.android.Kit;
import com.sileria.android.Resource;
import com.sileria.util.Utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class UserPreferences {
    /**
     * Holder idiom: INSTANCE is built when getInstance first touches InstanceHolder, and JVM class
     * initialization makes that creation thread-safe without locks.
     */
    private static class InstanceHolder {
        private static final UserPreferences INSTANCE = new UserPreferences();
    }

    public static UserPreferences getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private final SharedPreferences preferences;

    /**
     * Generated once per install and read back from the "uuid" key in every later process.
     */
    private final String uuid;

    private boolean newInstall;
    private boolean versionChanged;
    private BackendEndpoint backendEndpoint;

    @Deprecated
    private final String decryptKey;

    private UserPreferences() {
        preferences = Kit.getPreferences();
        decryptKey = VictoriousApp.getAppResources().getString(R.string.decrypt_key);
        // All constructor writes go through this one editor and are applied together at the end,
        // so nothing is saved if an exception escapes before apply().
        SharedPreferences.Editor editor = preferences.edit();

        // The key defaults to true, so the first process sees true and stores false; every later
        // process reads false.
        newInstall = preferences.getBoolean("new_install", true);
        if (newInstall) {
            editor.putBoolean("new_install", false);
        }

        try {
            // The build type (for example "PROD") picks the endpoint, but a stored "backend" name
            // overrides it from then on. If either name matches no BackendEndpoint constant,
            // valueOf throws and PROD is used and stored.
            backendEndpoint = BackendEndpoint.valueOf(AppConfig.buildType);
            String endpoint = preferences.getString("backend", null);
            if (endpoint != null) {
                backendEndpoint = BackendEndpoint.valueOf(endpoint);
            } else {
                editor.putString("backend", backendEndpoint.toString());
            }
        } catch (IllegalArgumentException ex) {
            backendEndpoint = BackendEndpoint.PROD;
            editor.putString("backend", backendEndpoint.toString());
        }

        String uuid = preferences.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            editor.putString("uuid", uuid);
            // Writing null removes the key, so a newly generated UUID never keeps an earlier
            // registration.
            editor.putString("gcm_registration", null);
        }

        this.uuid = uuid;

        int versionCode = Resource.getVersionCode();
        // A missing stored code reads as 0, so a first install counts as changed. A stored 41 with
        // current 42 gives true and stores 42; a downgrade to 40 gives false and keeps 41.
        versionChanged = (preferences.getInt("version_code", 0) < versionCode);
        if (versionChanged) {
            editor.putInt("version_code", versionCode);
        }
        editor.apply();
    }

    private void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    private void putBoolean(String key, boolean val) {
        preferences.edit().putBoolean(key, val).apply();
    }

    private void putStringSet(String key, Set<String> values) {
        preferences.edit().putStringSet(key, values).apply();
    }

    public boolean isNewInstall() {
        return newInstall;
    }

    public boolean isPlayWelcome() {
        return preferences.getBoolean("play_welcome", true);
    }

    public void setPlayWelcome(boolean value) {
        putBoolean("play_welcome", value);
    }

    public boolean isVersionChanged() {
        return versionChanged;
    }

    public BackendEndpoint getBackendEndpoint() {
        return backendEndpoint;
    }

    public boolean isDemoApp() {
        return preferences.getBoolean("demo_app", false);
    }

    public String getUuid() {
        return uuid;
    }

    public String getGcmRegistration() {
        return preferences.getString("gcm_registration", null);
    }

    public void setGcmRegistration(String value) {
        putString("gcm_registration", value);
    }

    public void clearGcmRegistration() {
        preferences.edit().remove("gcm_registration").apply();
    }

    public long getTokenInit() {
        return preferences.getLong("token_init", 0L);
    }

    public void clearTokenInit() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("token_init");
        editor.apply();
    }

    public void updateTokenInit() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("token_init", System.currentTimeMillis());
        editor.apply();
    }

    public void setTwitterFriendsToken(String token) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("twitter_friends_token", token);
        editor.apply();
    }

    public void setFriendsSecretToken(String token) {
        putString("friends_secret_token", token);
    }

    /**
     * Reads "twitter_token" first and, when Utils.isEmpty reports it empty, falls back to
     * "twitter_friends_token". If only the friends token was set, that token is returned.
     */
    public String getTwitterToken() {
        String token = preferences.getString("twitter_token", null);
        if (Utils.isEmpty(token)) {
            token = preferences.getString("twitter_friends_token", null);
        }
        return token;
    }

    /**
     * Same fallback as getTwitterToken: "secret_token" first, then "friends_secret_token".
     */
    public String getSecretToken() {
        String token = preferences.getString("secret_token", null);
        if (Utils.isEmpty(token)) {
            token = preferences.getString("friends_secret_token", null);
        }
        return token;
    }

    public void setTwitterToken(String token) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("twitter_token", token);
        editor.apply();
    }

    public void setSecretToken(String token) {
        putString("secret_token", token);
    }

    /**
     * Defaults to "default" when unset. Lower-casing uses the device's default locale, so a stored
     * "Default" reads back as "default".
     */
    public String getAccountType() {
        return preferences.getString("account_type", "default").toLowerCase();
    }

    public void setAccountType(String accountType) {
        putString("account_type", accountType);
    }

    /**
     * True when the account type is unset or stored in any letter case of "default", because
     * getAccountType lower-cases it first.
     */
    public boolean isDefaultAccount() {
        return "default".toLowerCase().equals(getAccountType());
    }

    public boolean isAutoLogin() {
        return preferences.getBoolean("auto_login", true);
    }

    public void setAutoLogin(boolean autoLogin) {
        putBoolean("auto_login", autoLogin);
    }

    /**
     * Returns a copy, because the set from getStringSet must not be modified; callers may change
     * the result freely.
     */
    public Set<String> getNotifications() {
        return new HashSet<>(preferences.getStringSet("notifications", new HashSet<String>()));
    }

    /**
     * null is stored as an empty set, so the key always holds a set after this call.
     */
    public void setNotifications(Set<String> notifications) {
        if (notifications == null) {
            putStringSet("notifications", new HashSet<String>());
        } else {
            putStringSet("notifications", notifications);
        }
    }

    public void clearNotifications() {
        putStringSet("notifications", new HashSet<String>());
    }

    public Set<String> getEnabledExperiments() {
        return new HashSet<>(preferences.getStringSet("enabled_experiments", new HashSet<String>()));
    }

    /**
     * Any missing key reads as 0.
     */
    public long getLongPreference(String key) {
        return preferences.getLong(key, 0);
    }

    public long getTemplateTimestamp() {
        return preferences.getLong("template_timestamp", 0);
    }

    public void setTemplateTimestamp(long version) {
        putLong("template_timestamp", version);
    }

    private void putLong(String key, long val) {
        preferences.edit().putLong(key, val).apply();
    }

    public long getServerTimestamp() {
        return preferences.getLong("server_timestamp", 0);
    }

    public void setServerTimestamp(long time) {
        putLong("server_timestamp", time);
    }

    /**
     * With nothing stored, the empty string is passed to the parser. An IOException from parsing
     * yields null, so callers must handle null.
     */
    public DormantStatementImageList getDormantAssetList() {
        String assetList = preferences.getString("dormant_asset", "");
        DormantStatementImageList dormList = null;
        try {
            dormList = Parsers.parseObject(DormantStatementImageList.class, assetList);
        } catch(IOException ex) {
            // unparsable data leaves the list null
        }
        return dormList;
    }

    public void setDormantAssetList(DormantStatementImageList assetList) {
        putString("dormant_asset", Parsers.convertToJson(assetList));
    }

    /**
     * The key gets "direction" appended; for example, isDirection("feed") reads "feeddirection",
     * and an absent key gives false.
     */
    public boolean isDirection(String key) {
        return preferences.getBoolean(key + "direction", false);
    }

    @Deprecated
    private String getPassword() {
        return getDecryptedPreference("password");
    }

    /**
     * Returns null when the key is absent and an empty stored string as is; otherwise returns the
     * decrypted text, which is null if decryption failed.
     */
    @Deprecated
    private String getDecryptedPreference(String name) {
        String enc = preferences.getString(name, null);
        if (!Utils.isEmpty(enc)) {
            enc = decrypt(enc);
        }
        return enc;
    }

    /**
     * Base64-decodes the key from resources and the stored value, decrypts with AES, and reads the
     * result as UTF-8. Any listed crypto or encoding exception is passed to AppUtils.handleError
     * and the method returns null.
     */
    @Deprecated
    private String decrypt(String enc) {
        String dec = null;
        byte[] key = Base64.decode(decryptKey, Base64.DEFAULT);

        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
            byte[] plain = cipher.doFinal(Base64.decode(enc.getBytes("UTF-8"), Base64.DEFAULT));
            dec = new String(plain, "UTF-8");
        } catch (BadPaddingException | IllegalBlockSizeException | InvalidKeyException
                | NoSuchAlgorithmException | NoSuchPaddingException | UnsupportedEncodingException ex) {
            AppUtils.handleError(ex);
        }

        return dec;
    }

    @Deprecated
    public void clearUserData() {
        SharedPreferences.Editor editor = preferences.edit();

        // Preview entries use indexed keys starting at 0, and the loop stops at the first missing
        // url index; with indexes 0, 1 and 3, only 0 and 1 are removed. Removals are queued on the
        // editor while contains() reads the unchanged preferences, so each check sees the original
        // keys.
        for (int i = 0; preferences.contains("avatar_preview_url_" + i); i++) {
            editor.remove("avatar_preview_url_" + i);
            editor.remove("avatar_preview_type_" + i);
            editor.remove("avatar_preview_width_" + i);
            editor.remove("avatar_preview_height_" + i);
        }

        editor.remove("user_id");
        editor.remove("name");
        editor.remove("email");
        editor.remove("password");
        editor.remove("avatar");
        editor.remove("location");
        editor.remove("tag_line");
        editor.remove("token");
        editor.apply();
    }

    /**
     * Returns null unless "user_id" is stored; otherwise builds a UserLogin from separate keys,
     * with the password passed through decrypt.
     */
    @Deprecated
    public UserLogin getUserLogin() {
        UserLogin user;

        String userId = preferences.getString("user_id", null);

        if (userId == null) {
            user = null;
        } else {
            user = new UserLogin();
            user.setId(userId);
            user.setEmail(preferences.getString("email", null));
            user.setName(preferences.getString("name", null));
            user.setPassword(getPassword());
            user.setProfileImage(preferences.getString("avatar", null));
            user.setProfileLocation(preferences.getString("location", null));
            user.setProfileTagline(preferences.getString("tag_line", null));
            user.setToken(preferences.getString("token", null));
            // A Preview is attached only when index 0 exists. Assets are read in index order up to
            // the first gap, and a missing width or height reads as 0.
            if (preferences.contains("avatar_preview_url_" + 0)) {
                Preview preview = new Preview();
                List<PreviewAsset> assets = new ArrayList<>();

                PreviewAsset asset;
                for (int i = 0; preferences.contains("avatar_preview_url_" + i); i++) {
                    asset = new PreviewAsset();
                    asset.setImageUrl(preferences.getString("avatar_preview_url_" + i, null));
                    asset.setType(preferences.getString("avatar_preview_type_" + i, null));
                    asset.setWidth(preferences.getInt("avatar_preview_width_" + i, 0));
                    asset.setHeight(preferences.getInt("avatar_preview_height_" + i, 0));
                    assets.add(asset);
                }

                preview.setAssets(assets);
                user.setPreview(preview);
            }
        }

        return user;
    }

    /**
     * Uses the endpoint fixed in the constructor, so the app id follows the backend chosen when
     * the singleton was built.
     */
    public String getAppId() {
        return ApiRequest.getAppId(getBackendEndpoint());
    }
}
