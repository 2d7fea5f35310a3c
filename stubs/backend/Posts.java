// Part of the backend stand-in (stands for the app's backend server): the content that users posted, kept for one run, which the feeds serve back.
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The posted content of every room, oldest first. Each post has a room-wide pagination index (its place in its room,
 * from 0) and a time; feeds page by either. Routes of the server share this one store.
 */
final class Posts {

    static final class Post {
        final String id;
        final String roomId;
        final Accounts.User author;
        final long createdAt;
        final int paginationIndex;
        /** The post's Content as the app reads it (festival.Content), without its id, room and time. */
        final Map<String, Object> content;

        Post(String id, String roomId, Accounts.User author, long createdAt, int paginationIndex,
                Map<String, Object> content) {
            this.id = id;
            this.roomId = roomId;
            this.author = author;
            this.createdAt = createdAt;
            this.paginationIndex = paginationIndex;
            this.content = content;
        }
    }

    private final List<Post> posts = new ArrayList<>();
    private long lastTime;
    private int lastId;

    /**
     * Stores a post; its time is now, and later than every earlier post's, so time windows never tie.
     */
    synchronized Post add(String roomId, Accounts.User author, Map<String, Object> content) {
        long now = Math.max(System.currentTimeMillis(), lastTime + 1);
        lastTime = now;
        String id = String.valueOf(++lastId);
        Post post = new Post(id, roomId, author, now, inRoom(roomId).size(), content);
        posts.add(post);
        return post;
    }

    synchronized Post byId(String id) {
        for (Post post : posts) {
            if (post.id.equals(id)) {
                return post;
            }
        }
        return null;
    }

    synchronized boolean remove(String id) {
        return posts.remove(byId(id));
    }

    /**
     * Every room's posts, oldest first.
     */
    synchronized List<Post> all() {
        return new ArrayList<>(posts);
    }

    /**
     * The room's posts, oldest first.
     */
    synchronized List<Post> inRoom(String roomId) {
        List<Post> result = new ArrayList<>();
        for (Post post : posts) {
            if (post.roomId.equals(roomId)) {
                result.add(post);
            }
        }
        return result;
    }

    /**
     * At most size posts of the room from pagination index fromIndex on.
     */
    synchronized List<Post> pageByIndex(String roomId, int fromIndex, int size) {
        List<Post> result = new ArrayList<>();
        for (Post post : inRoom(roomId)) {
            if (post.paginationIndex >= fromIndex && result.size() < size) {
                result.add(post);
            }
        }
        return result;
    }

    /**
     * A text post (the composer's text fields): the text is shown as the post and as its preview.
     */
    static Map<String, Object> textContent(String title, String description, String text) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("data", text);
        Map<String, Object> preview = new LinkedHashMap<>();
        preview.put("type", "text");
        preview.put("text", data);
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("type", "text");
        content.put("title", title);
        content.put("description", description);
        content.put("text", data);
        content.put("preview", preview);
        return content;
    }

    /**
     * A photo, video or GIF served at url: the file is its own preview asset.
     */
    static Map<String, Object> mediaContent(String type, String mimeType, String url, String title, String description) {
        Map<String, Object> asset = new LinkedHashMap<>();
        asset.put("type", mimeType);
        asset.put("image_url", url);
        asset.put("data", url);
        Map<String, Object> media = new LinkedHashMap<>();
        media.put("assets", Collections.singletonList(asset));
        Map<String, Object> preview = new LinkedHashMap<>();
        preview.put("type", "media");
        preview.put("media", media);
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("type", type);
        content.put("title", title);
        content.put("description", description);
        content.put("preview", preview);
        if (type.equals("image")) {
            Map<String, Object> image = new LinkedHashMap<>();
            image.put("data", url);
            image.put("type", mimeType);
            content.put("image", image);
        } else {
            Map<String, Object> videoAsset = new LinkedHashMap<>();
            videoAsset.put("data", url);
            Map<String, Object> video = new LinkedHashMap<>();
            video.put("type", "video_assets");
            video.put("video_assets", Collections.singletonList(videoAsset));
            content.put(type.equals("gif") ? "gif" : "video", video);
        }
        return content;
    }

    /**
     * The post as a ViewedContent, with its author as server.userJson gives it.
     */
    static Map<String, Object> viewedContent(Post post, Map<String, Object> author) {
        Map<String, Object> content = new LinkedHashMap<>(post.content);
        content.put("id", post.id);
        content.put("room_id", post.roomId);
        content.put("created_by", post.author.id);
        content.put("released_at", post.createdAt);
        content.put("pagination_timestamp", String.valueOf(post.createdAt));
        content.putIfAbsent("is_vip", false);
        content.put("is_ugc", !"API_OWNER".equals(post.author.accessLevel));
        content.put("tracking", new LinkedHashMap<String, Object>());

        Map<String, Object> metadata = new LinkedHashMap<>();
        metadata.put("displayed_title", content.get("title"));
        metadata.put("displayed_description", content.get("description"));
        metadata.put("is_featured", false);

        Map<String, Object> viewed = new LinkedHashMap<>();
        viewed.put("author", author);
        viewed.put("content", content);
        viewed.put("pagination_timestamp", post.createdAt);
        viewed.put("pagination_index", post.paginationIndex);
        viewed.put("room_metadata", metadata);
        return viewed;
    }
}
