// Stands for the account side of the app's backend server: users, passwords, session tokens, password resets and device records.
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

/**
 * In-memory accounts of one server run.
 */
final class Accounts {

    static final String[] PREFERENCE_KEYS = {
            "notification_creator_post", "notification_follow_post", "notification_comment_post",
            "notification_private_message", "notification_new_follower", "notification_tag_post",
            "notification_mention", "notification_like_post"};

    private static final Pattern USERNAME = Pattern.compile("[a-z0-9_]{1,20}");
    private static final long RESET_LIFETIME_MILLIS = 60 * 60 * 1000L;

    static final class User {
        final String id;
        String email;
        String name;
        String username;
        String location;
        String tagline;
        String avatarUrl;
        String facebookId;
        String accessLevel = "API_USER";
        private byte[] salt;
        private byte[] passwordHash;
        final List<String> tokens = new ArrayList<>();

        User(String id) {
            this.id = id;
        }

        boolean complete() {
            return username != null;
        }
    }

    /**
     * A requested password reset: the device token handed to the app and the code sent to the user.
     */
    static final class Reset {
        final String deviceToken;
        final String code;
        final User user;
        final long expiresAt;

        Reset(String deviceToken, String code, User user, long expiresAt) {
            this.deviceToken = deviceToken;
            this.code = code;
            this.user = user;
            this.expiresAt = expiresAt;
        }
    }

    /**
     * A message the server would mail (the reset code); kept so a user, or a test, can read it.
     */
    static final class Mail {
        final String to;
        final String subject;
        final String body;

        Mail(String to, String subject, String body) {
            this.to = to;
            this.subject = subject;
            this.body = body;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final AtomicLong nextId = new AtomicLong(1001);
    private final Map<String, User> byId = new ConcurrentHashMap<>();
    private final Map<String, Reset> resets = new ConcurrentHashMap<>();
    private final Map<String, String> pushIds = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Boolean>> preferences = new ConcurrentHashMap<>();
    final List<Mail> mails = Collections.synchronizedList(new ArrayList<>());

    synchronized User create(String email, String password) {
        User user = new User(String.valueOf(nextId.getAndIncrement()));
        user.email = email;
        if (password != null) {
            setPassword(user, password);
        }
        byId.put(user.id, user);
        return user;
    }

    User byId(String id) {
        return id == null ? null : byId.get(id);
    }

    synchronized User byEmail(String email) {
        for (User user : byId.values()) {
            if (user.email != null && user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    synchronized User byFacebookId(String facebookId) {
        for (User user : byId.values()) {
            if (facebookId.equals(user.facebookId)) {
                return user;
            }
        }
        return null;
    }

    synchronized User byUsername(String username) {
        for (User user : byId.values()) {
            if (username.equals(user.username)) {
                return user;
            }
        }
        return null;
    }

    static boolean validUsername(String username) {
        return username != null && USERNAME.matcher(username).matches();
    }

    boolean checkPassword(User user, String password) {
        return user.passwordHash != null && password != null
                && MessageDigest.isEqual(user.passwordHash, hash(user.salt, password));
    }

    void setPassword(User user, String password) {
        user.salt = new byte[16];
        random.nextBytes(user.salt);
        user.passwordHash = hash(user.salt, password);
    }

    /**
     * Issues a new session token for the user.
     */
    String issueToken(User user) {
        String token = randomHex(20);
        synchronized (user.tokens) {
            user.tokens.add(token);
        }
        return token;
    }

    void revokeToken(User user, String token) {
        synchronized (user.tokens) {
            user.tokens.remove(token);
        }
    }

    /**
     * The token of this user that signed the call, or null.
     */
    String signingToken(User user, Call call) {
        synchronized (user.tokens) {
            for (String token : user.tokens) {
                if (call.signedWith(token)) {
                    return token;
                }
            }
        }
        return null;
    }

    /**
     * Starts a reset: a device token for the app and a six-digit code mailed to the user.
     */
    Reset requestReset(User user) {
        String code = String.format("%06d", random.nextInt(1000000));
        Reset reset = new Reset(randomHex(16), code, user, System.currentTimeMillis() + RESET_LIFETIME_MILLIS);
        resets.put(reset.deviceToken, reset);
        mails.add(new Mail(user.email, "Password reset", "Your password reset code is " + code));
        return reset;
    }

    /**
     * The live reset for this device token, or null when unknown, used or expired.
     */
    Reset reset(String deviceToken) {
        Reset reset = deviceToken == null ? null : resets.get(deviceToken);
        if (reset != null && reset.expiresAt < System.currentTimeMillis()) {
            resets.remove(deviceToken);
            return null;
        }
        return reset;
    }

    void finishReset(Reset reset) {
        resets.remove(reset.deviceToken);
    }

    void registerPushId(String deviceId, String pushId) {
        pushIds.put(deviceId, pushId);
    }

    String pushId(String deviceId) {
        return pushIds.get(deviceId);
    }

    /**
     * The device's notification preferences; every kind is on until the device turns it off.
     */
    Map<String, Boolean> preferences(String deviceId) {
        return preferences.computeIfAbsent(deviceId, id -> {
            Map<String, Boolean> defaults = new LinkedHashMap<>();
            for (String key : PREFERENCE_KEYS) {
                defaults.put(key, Boolean.TRUE);
            }
            return Collections.synchronizedMap(defaults);
        });
    }

    private String randomHex(int bytes) {
        byte[] data = new byte[bytes];
        random.nextBytes(data);
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static byte[] hash(byte[] salt, String password) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            digest.update(salt);
            return digest.digest(password.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
