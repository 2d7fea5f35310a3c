// Part of the backend stand-in (stands for the app's backend server): the content viewer's side - a post and the feed around it by time window, likes, flags and deletes of a post, and the YouTube embed page of cdn.example.
package backend;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Serves the viewer's requests from the server's one post store. A post's likes and flags are kept here, by post id.
 */
final class ContentViewer {

    /** Items in one page of the viewer's feed; a shorter page tells the app it reached the end. */
    static final int PAGE_SIZE = 15;
    /** Error code of com.daltaro.api.ErrorCode: the user may not do this. */
    static final int INVALID_PERMISSIONS = 1008;

    private final BackendServer server;
    private final Map<String, Set<String>> likes = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> flags = new ConcurrentHashMap<>();

    ContentViewer(BackendServer server) {
        this.server = server;
    }

    /**
     * The viewer's feed: GET .../cinema/&lt;context&gt;/&lt;contentId&gt;/&lt;from&gt;/&lt;to&gt;. The posts of the feed the
     * post was opened from ("user_profile": its author's posts; any other feed: its room's posts) whose time lies
     * between from and to, the PAGE_SIZE nearest to from, newest first.
     */
    void cinemaFeed(Call call) throws IOException {
        String context = call.group(1);
        Posts.Post around = server.posts.byId(call.group(2));
        long from = Long.parseLong(call.group(3));
        long to = Long.parseLong(call.group(4));
        long low = Math.min(from, to);
        long high = Math.max(from, to);

        List<Posts.Post> window = new ArrayList<>();
        for (Posts.Post post : server.posts.all()) {
            boolean sameFeed = around == null
                    || ("user_profile".equals(context) ? post.author == around.author : post.roomId.equals(around.roomId));
            if (sameFeed && post.createdAt >= low && post.createdAt <= high && !flaggedBy(post, call.user)) {
                window.add(post);
            }
        }
        // all() is oldest first: the posts nearest to "from" are the first ones going up, the last ones going down.
        if (from > to) {
            Collections.reverse(window);
        }
        List<Posts.Post> page = new ArrayList<>(window.subList(0, Math.min(PAGE_SIZE, window.size())));
        page.sort((a, b) -> Long.compare(b.createdAt, a.createdAt));

        List<Map<String, Object>> items = new ArrayList<>();
        for (Posts.Post post : page) {
            items.add(viewedContent(post, call.user));
        }
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("viewed_contents", items);
        call.ok(payload);
    }

    /**
     * One post: GET .../content/fetch/&lt;contentId&gt;/&lt;userId&gt;.
     */
    void fetch(Call call) throws IOException {
        Posts.Post post = server.posts.byId(call.group(1));
        if (post == null) {
            call.fail(BackendServer.DOES_NOT_EXIST, "No such content");
            return;
        }
        call.ok(viewedContent(post, call.user));
    }

    void upvote(Call call) throws IOException {
        vote(call, true);
    }

    void unupvote(Call call) throws IOException {
        vote(call, false);
    }

    private void vote(Call call, boolean like) throws IOException {
        Posts.Post post = server.posts.byId(call.group(1));
        if (post == null) {
            call.fail(BackendServer.DOES_NOT_EXIST, "No such content");
            return;
        }
        Set<String> likers = likes.computeIfAbsent(post.id, id -> ConcurrentHashMap.newKeySet());
        if (like) {
            like(call.user, post);
        } else {
            likers.remove(call.user.id);
        }
        call.ok(null);
    }

    /**
     * The user likes the post; its author is notified of a new like.
     */
    void like(Accounts.User user, Posts.Post post) {
        if (likes.computeIfAbsent(post.id, id -> ConcurrentHashMap.newKeySet()).add(user.id)) {
            server.social.liked(user, post);
        }
    }

    /**
     * A flagged post no longer shows in the flagging user's viewer feed.
     */
    void flag(Call call) throws IOException {
        Posts.Post post = server.posts.byId(call.group(1));
        if (post == null) {
            call.fail(BackendServer.DOES_NOT_EXIST, "No such content");
            return;
        }
        flags.computeIfAbsent(post.id, id -> ConcurrentHashMap.newKeySet()).add(call.user.id);
        call.ok(null);
    }

    /**
     * Only the author deletes a post.
     */
    void delete(Call call) throws IOException {
        Posts.Post post = server.posts.byId(call.group(1));
        if (post == null) {
            call.fail(BackendServer.DOES_NOT_EXIST, "No such content");
            return;
        }
        if (post.author != call.user) {
            call.fail(INVALID_PERMISSIONS, "Only the author deletes a post");
            return;
        }
        server.posts.remove(post.id);
        server.liveChat.deleted(post.id);
        likes.remove(post.id);
        flags.remove(post.id);
        call.ok(null);
    }

    /**
     * The web page of a post, its share_url: the title and, for a photo, the picture.
     */
    void sharePage(Call call) throws IOException {
        Posts.Post post = server.posts.byId(call.group(1));
        if (post == null) {
            call.send(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Object title = post.content.get("title");
        StringBuilder html = new StringBuilder("<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\"><title>")
                .append(escape(title == null ? "Post " + post.id : title.toString()))
                .append("</title></head><body><h1>")
                .append(escape(title == null ? "" : title.toString()))
                .append("</h1>");
        if ("image".equals(post.content.get("type"))) {
            html.append("<img src=\"").append(escape(firstPreviewAsset(post.content).get("image_url").toString()))
                    .append("\" alt=\"\">");
        }
        html.append("</body></html>\n");
        call.send(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * The page view/YouTubePlayer.java loads from cdn.example (the data directory's static folder): it plays
     * nothing from YouTube, and answers the player's calls through the app's ClientCallback bridge.
     */
    void staticPage(Call call) throws IOException {
        Path folder = server.dataDir.resolve("static").normalize();
        Path path = folder.resolve(call.group(1)).normalize();
        if (!path.startsWith(folder) || !Files.isRegularFile(path)) {
            call.send(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        call.send(200, "text/html; charset=utf-8", Files.readAllBytes(path));
    }

    /**
     * The post as the viewer reads it, with its share_url, its likes and the asking user's own like.
     */
    Map<String, Object> viewedContent(Posts.Post post, Accounts.User viewer) {
        Map<String, Object> viewed = Posts.viewedContent(post, server.userJson(post.author, null, false));
        @SuppressWarnings("unchecked")
        Map<String, Object> content = (Map<String, Object>) viewed.get("content");
        content.put("share_url", BackendServer.BASE_URL + "/api/content/share/" + post.id);
        // The mentions of the caption (none are linked here): the app looks each @name up in it.
        content.putIfAbsent("user_tags", new LinkedHashMap<String, Object>());
        Set<String> likers = likes.getOrDefault(post.id, Collections.emptySet());
        Map<String, Object> total = new LinkedHashMap<>();
        total.put("likes", likers.size());
        Map<String, Object> own = new LinkedHashMap<>();
        own.put("is_liking", viewer != null && likers.contains(viewer.id));
        viewed.put("total_engagements", total);
        viewed.put("viewer_engagements", own);
        return viewed;
    }

    /**
     * Whether the user likes the post.
     */
    boolean likedBy(Posts.Post post, Accounts.User user) {
        Set<String> likers = likes.get(post.id);
        return user != null && likers != null && likers.contains(user.id);
    }

    boolean flaggedBy(Posts.Post post, Accounts.User user) {
        Set<String> flaggers = flags.get(post.id);
        return user != null && flaggers != null && flaggers.contains(user.id);
    }

    /**
     * A post made on the server's side (a creator's post, or a test's): "text", "image", "video", "gif" or
     * "youtube" (a YouTube video; its external id is the title's words joined by '_'); "poll" and "quiz" are text
     * posts of that type.
     */
    Posts.Post addPost(Accounts.User author, String roomId, String type, String title, boolean vip) {
        Map<String, Object> content;
        if (type.equals("text") || type.equals("poll") || type.equals("quiz")) {
            content = Posts.textContent(title, null, title);
            content.put("type", type);
        } else if (type.equals("youtube")) {
            content = youtubeContent(title);
        } else {
            String file = type.equals("image") ? "post.png" : "clip.mp4";
            String mimeType = type.equals("image") ? "image/png" : "video/mp4";
            content = Posts.mediaContent(type, mimeType, BackendServer.BASE_URL + "/api/media/" + file, title, null);
            Map<String, Object> asset = firstPreviewAsset(content);
            asset.put("width", 640);
            asset.put("height", 360);
            if (!type.equals("image")) {
                // A video's preview is a still image.
                asset.put("image_url", BackendServer.BASE_URL + "/api/media/post.png");
                @SuppressWarnings("unchecked")
                Map<String, Object> video = (Map<String, Object>) content.get(type);
                video.put("type", "video_assets");
                // The length of clip.mp4, in seconds: the stage plays a video until it is over.
                ((List<Map<String, Object>>) video.get("video_assets")).get(0).put("duration", 16);
            }
        }
        if (vip) {
            content.put("is_vip", true);
        }
        return server.posts.add(roomId, author, content);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> firstPreviewAsset(Map<String, Object> content) {
        Map<String, Object> preview = (Map<String, Object>) content.get("preview");
        Map<String, Object> media = (Map<String, Object>) preview.get("media");
        return ((List<Map<String, Object>>) media.get("assets")).get(0);
    }

    private static Map<String, Object> youtubeContent(String title) {
        String externalId = title.trim().replaceAll("\\W+", "_");
        Map<String, Object> remote = new LinkedHashMap<>();
        remote.put("source", "youtube");
        remote.put("external_id", externalId);
        remote.put("remote_content_url", "https://www.youtube.com/watch?v=" + externalId);
        Map<String, Object> video = new LinkedHashMap<>();
        video.put("type", "remote_assets");
        video.put("remote_assets", Collections.singletonList(remote));
        Map<String, Object> thumbnail = new LinkedHashMap<>();
        thumbnail.put("type", "image/png");
        thumbnail.put("image_url", BackendServer.BASE_URL + "/api/media/post.png");
        thumbnail.put("width", 640);
        thumbnail.put("height", 360);
        Map<String, Object> media = new LinkedHashMap<>();
        media.put("assets", Collections.singletonList(thumbnail));
        Map<String, Object> preview = new LinkedHashMap<>();
        preview.put("type", "media");
        preview.put("media", media);
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("type", "video");
        content.put("title", title);
        content.put("preview", preview);
        content.put("video", video);
        return content;
    }
}
