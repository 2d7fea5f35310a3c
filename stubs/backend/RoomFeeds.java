// Part of the backend stand-in (stands for the app's backend server): the chat rooms' feeds by time window, the posts a user liked, and the main stage the chat room's stage shows.
package backend;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the time-windowed feeds from the server's one post store, with the likes and flags the content viewer keeps.
 * A feed request names two times, FROM and TO, in either order: the answer holds the posts whose time lies between
 * them (both included), the SIZE of them nearest to FROM, newest first. So FROM=now, TO=0 is the newest page,
 * FROM=latest+1, TO=now asks for what came after the latest one, and FROM=now, TO=latest refreshes.
 */
final class RoomFeeds {

    private final BackendServer server;
    /** The post the main stage shows and when it went on the stage, or null while the stage is empty. */
    private volatile String stageContentId;
    private volatile long stageStartTime;

    RoomFeeds(BackendServer server) {
        this.server = server;
    }

    /**
     * A chat room's feed: GET .../room/&lt;roomId&gt;/&lt;from&gt;/&lt;to&gt;/&lt;size&gt;, without the posts the asking
     * user flagged.
     */
    void roomFeed(Call call) throws IOException {
        String roomId = call.group(1);
        List<Posts.Post> candidates = new ArrayList<>();
        for (Posts.Post post : server.posts.inRoom(roomId)) {
            if (!server.viewer.flaggedBy(post, call.user)) {
                candidates.add(post);
            }
        }
        answer(call, window(candidates, Long.parseLong(call.group(2)), Long.parseLong(call.group(3)),
                Integer.parseInt(call.group(4))));
    }

    /**
     * The posts the signed-in user likes, from every room: GET .../upvoted/&lt;from&gt;/&lt;to&gt;/&lt;size&gt;.
     */
    void likedFeed(Call call) throws IOException {
        List<Posts.Post> candidates = new ArrayList<>();
        for (Posts.Post post : server.posts.all()) {
            if (server.viewer.likedBy(post, call.user)) {
                candidates.add(post);
            }
        }
        answer(call, window(candidates, Long.parseLong(call.group(1)), Long.parseLong(call.group(2)),
                Integer.parseInt(call.group(3))));
    }

    /**
     * Of posts given oldest first, those whose time lies between from and to, the size nearest to from, newest first.
     */
    private static List<Posts.Post> window(List<Posts.Post> posts, long from, long to, int size) {
        long low = Math.min(from, to);
        long high = Math.max(from, to);
        List<Posts.Post> inWindow = new ArrayList<>();
        for (Posts.Post post : posts) {
            if (post.createdAt >= low && post.createdAt <= high) {
                inWindow.add(post);
            }
        }
        // Oldest first: going down from "from" the nearest ones are the last ones.
        if (from > to) {
            Collections.reverse(inWindow);
        }
        List<Posts.Post> page = new ArrayList<>(inWindow.subList(0, Math.min(Math.max(size, 0), inWindow.size())));
        page.sort((a, b) -> Long.compare(b.createdAt, a.createdAt));
        return page;
    }

    private void answer(Call call, List<Posts.Post> page) throws IOException {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Posts.Post post : page) {
            items.add(server.viewer.viewedContent(post, call.user));
        }
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("viewed_contents", items);
        call.ok(payload);
    }

    /**
     * Puts the post on the main stage, starting now; null empties the stage.
     */
    void setMainStage(String contentId) {
        stageStartTime = System.currentTimeMillis();
        stageContentId = contentId;
    }

    /**
     * The main stage alert every answer carries (net/ApiResponse's main_stage): the post on the stage, when it went
     * there and the server's time; null while the stage is empty or its post is gone.
     */
    Map<String, Object> mainStageAlert() {
        String contentId = stageContentId;
        if (contentId == null || server.posts.byId(contentId) == null) {
            return null;
        }
        Map<String, Object> alert = new LinkedHashMap<>();
        alert.put("content_id", contentId);
        alert.put("start_time", stageStartTime);
        alert.put("server_time", System.currentTimeMillis());
        return alert;
    }
}
