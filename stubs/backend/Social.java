// Part of the backend stand-in (stands for the app's backend server): users bumping (following) and blocking users, a user's own posts as the profile's related content, and the in-app notifications made from what happened.
package backend;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Bumps, blocks and notifications of one server run, by user id.
 */
final class Social {

    /** Items in one page of a profile's related content. */
    static final int PAGE_SIZE = 20;

    static final class Notification {
        final String subject;
        final long createdAt;
        final String deepLink;
        final Accounts.User from;
        volatile boolean read;

        Notification(String subject, long createdAt, String deepLink, Accounts.User from) {
            this.subject = subject;
            this.createdAt = createdAt;
            this.deepLink = deepLink;
            this.from = from;
        }
    }

    private final BackendServer server;
    /** target user id -> ids of the users who bumped them. */
    private final Map<String, Set<String>> bumps = new ConcurrentHashMap<>();
    /** user id -> ids of the users they blocked. */
    private final Map<String, Set<String>> blocks = new ConcurrentHashMap<>();
    private final Map<String, List<Notification>> notifications = new ConcurrentHashMap<>();

    Social(BackendServer server) {
        this.server = server;
    }

    /**
     * POST userUpvoteURL (form target_user_id): the caller bumps the user; the user is notified.
     */
    void upvoteUser(Call call) throws IOException {
        Accounts.User target = server.accounts.byId(call.field("target_user_id"));
        if (target == null) {
            call.fail(BackendServer.INVALID_USER, "User not found");
            return;
        }
        bump(call.user, target);
        call.ok(null);
    }

    /**
     * The user bumps the target; the target is notified of a new bump.
     */
    void bump(Accounts.User user, Accounts.User target) {
        if (bumpersOf(target.id).add(user.id) && target != user) {
            notify(target, displayName(user) + " bumped you", "profile/" + user.id, user);
        }
    }

    void unupvoteUser(Call call) throws IOException {
        Accounts.User target = server.accounts.byId(call.field("target_user_id"));
        if (target == null) {
            call.fail(BackendServer.INVALID_USER, "User not found");
            return;
        }
        bumpersOf(target.id).remove(call.user.id);
        call.ok(null);
    }

    /**
     * POST userBlockURL?user_id=...: recorded for the caller.
     */
    void blockUser(Call call) throws IOException {
        String userId = call.query.get("user_id");
        if (server.accounts.byId(userId) == null) {
            call.fail(BackendServer.INVALID_USER, "User not found");
            return;
        }
        blocks.computeIfAbsent(call.user.id, id -> ConcurrentHashMap.newKeySet()).add(userId);
        call.ok(null);
    }

    /**
     * The profile's related content: GET .../feed/user/&lt;userId&gt;/&lt;context&gt;/&lt;from&gt;/&lt;to&gt;, the user's posts
     * older than from (and newer than to), newest first, as content references.
     */
    void userFeed(Call call) throws IOException {
        Accounts.User author = server.accounts.byId(call.group(1));
        long from = Long.parseLong(call.group(3));
        long to = Long.parseLong(call.group(4));
        List<Posts.Post> posts = server.posts.all();
        Collections.reverse(posts);
        List<Map<String, Object>> references = new ArrayList<>();
        for (Posts.Post post : posts) {
            if (post.author == author && post.createdAt <= from && post.createdAt > to
                    && references.size() < PAGE_SIZE) {
                Map<String, Object> reference = new LinkedHashMap<>();
                reference.put("id", post.id);
                reference.put("type", post.content.get("type"));
                reference.put("is_vip", false);
                reference.put("preview", post.content.get("preview"));
                reference.put("pagination_timestamp", String.valueOf(post.createdAt));
                reference.put("tracking", new LinkedHashMap<String, Object>());
                references.add(reference);
            }
        }
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("reference_list", references);
        call.ok(payload);
    }

    /**
     * GET notification.list.URL: the caller's notifications, newest first.
     */
    void notificationList(Call call) throws IOException {
        List<Notification> own = new ArrayList<>(notificationsOf(call.user.id));
        Collections.reverse(own);
        List<Map<String, Object>> items = new ArrayList<>();
        for (Notification notification : own) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("subject", notification.subject);
            item.put("created_at", String.valueOf(notification.createdAt));
            item.put("deep_link", notification.deepLink);
            item.put("created_by", server.userJson(notification.from, null, false));
            items.add(item);
        }
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("notifications", items);
        call.ok(payload);
    }

    void markAllRead(Call call) throws IOException {
        for (Notification notification : new ArrayList<>(notificationsOf(call.user.id))) {
            notification.read = true;
        }
        call.ok(null);
    }

    /**
     * GET /api/notification/unread_notification_count: how many of the caller's notifications are not yet read.
     */
    void unreadCount(Call call) throws IOException {
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("unread_count", unread(call.user.id));
        call.ok(payload);
    }

    /**
     * A like of a post: its author is notified (not for liking one's own post).
     */
    void liked(Accounts.User liker, Posts.Post post) {
        if (post.author != liker) {
            notify(post.author, displayName(liker) + " liked your post", "content/" + post.id, liker);
        }
    }

    boolean isBumping(Accounts.User user, Accounts.User target) {
        return user != null && bumpersOf(target.id).contains(user.id);
    }

    int bumpsReceived(Accounts.User user) {
        return bumpersOf(user.id).size();
    }

    int bumpsGiven(Accounts.User user) {
        int count = 0;
        for (Set<String> bumpers : bumps.values()) {
            if (bumpers.contains(user.id)) {
                count++;
            }
        }
        return count;
    }

    Set<String> blockedBy(String userId) {
        return new java.util.HashSet<>(blocks.getOrDefault(userId, Collections.emptySet()));
    }

    int unread(String userId) {
        int count = 0;
        for (Notification notification : new ArrayList<>(notificationsOf(userId))) {
            if (!notification.read) {
                count++;
            }
        }
        return count;
    }

    private void notify(Accounts.User to, String subject, String path, Accounts.User from) {
        String deepLink = "unicornisland://" + path;
        notificationsOf(to.id).add(new Notification(subject, System.currentTimeMillis(), deepLink, from));
    }

    private List<Notification> notificationsOf(String userId) {
        return notifications.computeIfAbsent(userId, id -> Collections.synchronizedList(new ArrayList<>()));
    }

    private Set<String> bumpersOf(String userId) {
        return bumps.computeIfAbsent(userId, id -> ConcurrentHashMap.newKeySet());
    }

    private static String displayName(Accounts.User user) {
        return user.username != null ? user.username : user.name != null ? user.name : "Someone";
    }
}
