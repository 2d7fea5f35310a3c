// Stands for the live side of the app's backend: chat tokens, the rooms of the chat web socket and what they relay, the creator's stage changes, the live stream video tokens and the end of the VIP event.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The chat of the VIP and live stream rooms (jobs.md 4.8). A chat token (POST authURL) lets its user open one socket
 * at /api/chat/socket/&lt;appId&gt;/&lt;roomId&gt;/&lt;token&gt;; the socket server (ChatSocketServer) hands each
 * connection's frames here. A CHAT goes to everyone else in the room with the server time and the number of users
 * in it, under the sender's own account (id, names, access level); a REACTION's hearts go to everyone else with
 * their count. The creator's (API_OWNER) posts into a room go on its stage (REFRESH), a deleted stage post clears it
 * (CLEAR_STAGE), and ending the VIP event sends every room the "close socket" refresh.
 */
final class LiveChat {

    /** Error codes of the ERROR frame that close the socket (the app reports 10 as 70). */
    static final int ERROR_NOT_AUTHORIZED = 10;
    private static final long TOKEN_LIFETIME_MILLIS = 60 * 1000L;
    private static final String CLOSE_SOCKET = "close socket";

    /**
     * One open socket, as the socket server gives it.
     */
    interface Socket {
        void send(String text);

        void close();
    }

    /**
     * A socket let into a room.
     */
    static final class Member {
        final Accounts.User user;
        final String roomId;
        final Socket socket;

        Member(Accounts.User user, String roomId, Socket socket) {
            this.user = user;
            this.roomId = roomId;
            this.socket = socket;
        }
    }

    private static final class ChatToken {
        final Accounts.User user;
        final long expiresAt;

        ChatToken(Accounts.User user, long expiresAt) {
            this.user = user;
            this.expiresAt = expiresAt;
        }
    }

    private final BackendServer server;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, ChatToken> chatTokens = new ConcurrentHashMap<>();
    private final Map<String, List<Member>> rooms = new ConcurrentHashMap<>();
    /** The post each room's stage shows, by room id. */
    private final Map<String, String> stages = new ConcurrentHashMap<>();
    /** What the members sent, by room id: "CHAT &lt;userId&gt; &lt;text&gt;" or "REACTION &lt;count&gt;". */
    private final Map<String, List<String>> received = new ConcurrentHashMap<>();
    private final AtomicInteger eventEnds = new AtomicInteger();

    LiveChat(BackendServer server) {
        this.server = server;
    }

    // --- HTTP ------------------------------------------------------------------------------------------------------

    /**
     * POST .../chat/token/&lt;userId&gt; (signed): a token for one socket of the signed-in user, good for a minute.
     */
    void chatToken(Call call) throws IOException {
        if (!call.user.id.equals(call.group(1))) {
            call.fail(BackendServer.AUTHORIZATION, "A chat token is only for the signed-in user");
            return;
        }
        String token = newToken();
        chatTokens.put(token, new ChatToken(call.user, System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS));
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("token", token);
        call.ok(payload);
    }

    /**
     * POST .../livestream/token/&lt;appId&gt;/&lt;sessionId&gt;/&lt;userId&gt; (signed): the token that lets the
     * signed-in user subscribe to the session's video (the video service is a stand-in in the app).
     */
    void liveStreamToken(Call call) throws IOException {
        if (!call.user.id.equals(call.group(3))) {
            call.fail(BackendServer.AUTHORIZATION, "A video token is only for the signed-in user");
            return;
        }
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("tokbox_token", "T1==" + Call.sha1Hex(call.group(2) + ":" + call.user.id + ":" + newToken()));
        call.ok(payload);
    }

    /**
     * POST end.vip.event.URL (signed, the creator only): every room hears that the event is over.
     */
    void endVipEvent(Call call) throws IOException {
        if (!"API_OWNER".equals(call.user.accessLevel)) {
            call.fail(BackendServer.AUTHORIZATION, "Only the creator ends the VIP event");
            return;
        }
        endEvent();
        call.ok(null);
    }

    /**
     * The VIP event is over: every room hears "close socket" and the stages are emptied.
     */
    void endEvent() {
        eventEnds.incrementAndGet();
        for (String roomId : new ArrayList<>(rooms.keySet())) {
            Map<String, Object> refresh = new LinkedHashMap<>();
            refresh.put("content_id", CLOSE_SOCKET);
            refresh.put("start_time", System.currentTimeMillis());
            broadcast(roomId, null, "REFRESH", "refresh", refresh);
        }
        stages.clear();
    }

    /**
     * How many times the VIP event was ended.
     */
    int eventEnds() {
        return eventEnds.get();
    }

    // --- Socket ----------------------------------------------------------------------------------------------------

    /**
     * A new socket on a path .../&lt;appId&gt;/&lt;roomId&gt;/&lt;token&gt;: with a valid unused token it joins the
     * room; otherwise it gets an ERROR frame and is closed, and null is returned.
     */
    Member join(String path, Socket socket) {
        String[] parts = path.split("/");
        ChatToken token = parts.length < 3 ? null : chatTokens.remove(parts[parts.length - 1]);
        if (token == null || token.expiresAt < System.currentTimeMillis()) {
            error(socket, ERROR_NOT_AUTHORIZED, "The chat token is not valid");
            return null;
        }
        Member member = new Member(token.user, parts[parts.length - 2], socket);
        rooms.computeIfAbsent(member.roomId, id -> new CopyOnWriteArrayList<>()).add(member);
        return member;
    }

    void leave(Member member) {
        List<Member> members = rooms.get(member.roomId);
        if (members != null) {
            members.remove(member);
        }
    }

    /**
     * A text frame from a member: TO_SERVER CHAT or REACTION; anything else is ignored.
     */
    void receive(Member member, String text) {
        JsonObject toServer;
        try {
            JsonElement frame = JsonParser.parseString(text);
            if (!frame.isJsonObject() || !"TO_SERVER".equals(string(frame.getAsJsonObject(), "type"))
                    || !frame.getAsJsonObject().has("to_server")) {
                return;
            }
            toServer = frame.getAsJsonObject().getAsJsonObject("to_server");
        } catch (JsonParseException | ClassCastException | IllegalStateException e) {
            return;
        }
        String type = string(toServer, "type");
        if ("CHAT".equals(type) && toServer.has("chat") && toServer.get("chat").isJsonObject()) {
            JsonObject chat = toServer.getAsJsonObject("chat");
            JsonObject user = chat.has("user") && chat.get("user").isJsonObject()
                    ? chat.getAsJsonObject("user") : new JsonObject();
            // The sender is the token's account, whatever the frame says.
            user.addProperty("id", member.user.id);
            user.addProperty("name", member.user.name);
            user.addProperty("username", member.user.username);
            user.addProperty("access_level", member.user.accessLevel);
            chat.add("user", user);
            chat.addProperty("timeStamp", System.currentTimeMillis());
            log(member.roomId, "CHAT " + member.user.id + " " + string(chat, "text"));
            broadcast(member.roomId, member, "CHAT", "chat", new Json.Raw(chat.toString()));
        } else if ("REACTION".equals(type) && toServer.has("reaction") && toServer.get("reaction").isJsonObject()) {
            JsonObject reaction = toServer.getAsJsonObject("reaction");
            JsonObject heart = reaction.has("heart") && reaction.get("heart").isJsonObject()
                    ? reaction.getAsJsonObject("heart") : null;
            int count = heart != null && heart.has("count") ? heart.get("count").getAsInt() : 0;
            if (count > 0) {
                log(member.roomId, "REACTION " + count);
                Map<String, Object> hearts = new LinkedHashMap<>();
                hearts.put("count", count);
                Map<String, Object> relayed = new LinkedHashMap<>();
                relayed.put("type", "HEART");
                relayed.put("heart", hearts);
                broadcast(member.roomId, member, "REACTION", "reaction", relayed);
            }
        }
    }

    /**
     * A text chat from this user to everyone in the room, as if sent on a socket of the user's own.
     */
    void say(Accounts.User user, String roomId, String text) {
        Map<String, Object> sender = new LinkedHashMap<>();
        sender.put("id", user.id);
        sender.put("name", user.name);
        sender.put("username", user.username);
        sender.put("access_level", user.accessLevel);
        Map<String, Object> chat = new LinkedHashMap<>();
        chat.put("type", "TEXT");
        chat.put("text", text);
        chat.put("timeStamp", System.currentTimeMillis());
        chat.put("user", sender);
        broadcast(roomId, null, "CHAT", "chat", chat);
    }

    /**
     * Hearts from someone not on a socket, to everyone in the room.
     */
    void react(String roomId, int count) {
        Map<String, Object> hearts = new LinkedHashMap<>();
        hearts.put("count", count);
        Map<String, Object> reaction = new LinkedHashMap<>();
        reaction.put("type", "HEART");
        reaction.put("heart", hearts);
        broadcast(roomId, null, "REACTION", "reaction", reaction);
    }

    /**
     * The number of sockets in the room.
     */
    int members(String roomId) {
        List<Member> members = rooms.get(roomId);
        return members == null ? 0 : members.size();
    }

    List<String> received(String roomId) {
        List<String> frames = received.get(roomId);
        return frames == null ? new ArrayList<>() : new ArrayList<>(frames);
    }

    private void log(String roomId, String entry) {
        received.computeIfAbsent(roomId, id -> new CopyOnWriteArrayList<>()).add(entry);
    }

    /**
     * Closes every socket of the room, as a lost connection would.
     */
    void drop(String roomId) {
        List<Member> members = rooms.remove(roomId);
        if (members != null) {
            for (Member member : members) {
                member.socket.close();
            }
        }
    }

    /**
     * An ERROR frame with this code to everyone in the room, whose sockets are then closed.
     */
    void closeWithError(String roomId, int code, String message) {
        List<Member> members = rooms.remove(roomId);
        if (members != null) {
            for (Member member : members) {
                error(member.socket, code, message);
            }
        }
    }

    // --- The creator's stage ---------------------------------------------------------------------------------------

    /**
     * A post into a room: the creator's goes on that room's stage for everyone in it.
     */
    void posted(Accounts.User author, String roomId, String contentId) {
        if (author != null && "API_OWNER".equals(author.accessLevel)) {
            stages.put(roomId, contentId);
            Map<String, Object> refresh = new LinkedHashMap<>();
            refresh.put("section", "stage");
            refresh.put("content_id", contentId);
            refresh.put("start_time", System.currentTimeMillis());
            broadcast(roomId, null, "REFRESH", "refresh", refresh);
        }
    }

    /**
     * The creator's answer to a question (two posts) goes on the room's stage.
     */
    void answered(String roomId, String questionContentId, String answerContentId) {
        stages.put(roomId, answerContentId);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("question_content_id", questionContentId);
        answer.put("answer_content_id", answerContentId);
        answer.put("start_time", System.currentTimeMillis());
        broadcast(roomId, null, "CREATOR_ANSWER", "creator_answer", answer);
    }

    /**
     * A deleted post leaves the stage it was on.
     */
    void deleted(String contentId) {
        for (Map.Entry<String, String> stage : stages.entrySet()) {
            if (stage.getValue().equals(contentId) && stages.remove(stage.getKey(), contentId)) {
                broadcast(stage.getKey(), null, "CLEAR_STAGE", "clear_stage", new LinkedHashMap<>());
            }
        }
    }

    // --- Frames ----------------------------------------------------------------------------------------------------

    private void broadcast(String roomId, Member sender, String type, String key, Object body) {
        List<Member> members = rooms.get(roomId);
        if (members == null) {
            return;
        }
        Set<String> users = new HashSet<>();
        for (Member member : members) {
            users.add(member.user.id);
        }
        Map<String, Object> toClient = new LinkedHashMap<>();
        toClient.put("type", type);
        toClient.put("server_time", System.currentTimeMillis());
        toClient.put("chat_users", users.size());
        toClient.put(key, body);
        String frame = frame(toClient);
        for (Member member : members) {
            if (member != sender) {
                member.socket.send(frame);
            }
        }
    }

    private static void error(Socket socket, int code, String message) {
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("code", code);
        error.put("message", message);
        Map<String, Object> toClient = new LinkedHashMap<>();
        toClient.put("type", "ERROR");
        toClient.put("server_time", System.currentTimeMillis());
        toClient.put("error", error);
        socket.send(frame(toClient));
        socket.close();
    }

    private static String frame(Map<String, Object> toClient) {
        Map<String, Object> frame = new LinkedHashMap<>();
        frame.put("type", "TO_CLIENT");
        frame.put("to_client", toClient);
        return Json.write(frame);
    }

    private static String string(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || !value.isJsonPrimitive() ? null : value.getAsString();
    }

    private String newToken() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
