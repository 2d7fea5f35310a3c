// Stands for the composer side of the app's backend server: hashtag search and trending tags over the stored posts, the GIF search (a small local catalogue of GIF entries standing for Giphy's), the sticker tray and stickers, and the creator's Q&A answers.
package backend;

import java.io.IOException;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the composer asks of the server beyond the plain text and media posts.
 */
final class Composer {

    private static final Pattern HASHTAG = Pattern.compile("#(\\w+)");
    private static final int TRENDING_SIZE = 10;

    /**
     * A GIF of the catalogue: its id, the words it is found by, and its files in the data directory's media folder
     * (name.gif, name.mp4), all 32x32.
     */
    static final class Gif {
        final String id;
        final String name;
        final List<String> words;

        Gif(String id, String name, String... words) {
            this.id = id;
            this.name = name;
            this.words = Arrays.asList(words);
        }
    }

    static final List<Gif> GIFS = Arrays.asList(
            new Gif("gif-cat", "cat", "cat", "kitten", "cute"),
            new Gif("gif-dancing", "dancing", "dance", "dancing", "party"),
            new Gif("gif-party", "party", "party", "celebrate", "fun"));

    /**
     * A sticker of the tray: its file in the media folder, 16x16; VIP stickers are for subscribers.
     */
    private static final String[][] STICKERS = {{"sticker-heart", "sticker_heart.png", "false"},
            {"sticker-star", "sticker_star.png", "true"}};

    private final BackendServer server;
    private final AtomicInteger answerCount = new AtomicInteger();
    /** Per room, the question post waiting for its answer post, or the answer post waiting for its question. */
    private final Map<String, String> pendingQuestion = new HashMap<>();
    private final Map<String, String> pendingAnswer = new HashMap<>();

    Composer(BackendServer server) {
        this.server = server;
    }

    // --- Hashtags --------------------------------------------------------------------------------------------------

    /**
     * Tag use counts over every stored post's text and title, most used first.
     */
    private List<Map.Entry<String, Integer>> tagCounts() {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Posts.Post post : server.posts.all()) {
            StringBuilder text = new StringBuilder();
            text.append(post.content.get("title")).append(' ');
            Object body = post.content.get("text");
            if (body instanceof Map) {
                text.append(((Map<?, ?>) body).get("data"));
            }
            Matcher matcher = HASHTAG.matcher(text);
            while (matcher.find()) {
                counts.merge(matcher.group(1), 1, Integer::sum);
            }
        }
        List<Map.Entry<String, Integer>> sorted = new ArrayList<>(counts.entrySet());
        sorted.sort((a, b) -> b.getValue() - a.getValue());
        return sorted;
    }

    private static Map<String, Object> hashtags(List<String> tags) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String tag : tags) {
            Map<String, Object> hashtag = new LinkedHashMap<>();
            hashtag.put("tag", tag);
            list.add(hashtag);
        }
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("hashtags", list);
        return payload;
    }

    /**
     * GET .../hashtag/search/&lt;appId&gt;/&lt;tag&gt;: the used tags starting with the given one, most used first.
     */
    void search(Call call) throws IOException {
        String prefix = call.group(2).toLowerCase(Locale.ROOT);
        List<String> tags = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : tagCounts()) {
            if (entry.getKey().toLowerCase(Locale.ROOT).startsWith(prefix)) {
                tags.add(entry.getKey());
            }
        }
        call.ok(hashtags(tags));
    }

    /**
     * GET .../hashtag/trending: the most used tags.
     */
    void trending(Call call) throws IOException {
        List<String> tags = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : tagCounts()) {
            if (tags.size() < TRENDING_SIZE) {
                tags.add(entry.getKey());
            }
        }
        call.ok(hashtags(tags));
    }

    // --- GIFs ------------------------------------------------------------------------------------------------------

    private static Map<String, Object> gifJson(Gif gif) {
        String base = BackendServer.BASE_URL + "/api/media/" + gif.name;
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("remote_id", gif.id);
        json.put("gif_url", base + ".gif");
        json.put("mp4_url", base + ".mp4");
        json.put("thumbnail", base + ".gif");
        json.put("thumbnail_still", base + ".gif");
        json.put("width", 32);
        json.put("height", 32);
        json.put("frames", 2);
        return json;
    }

    static Gif gifById(String id) {
        for (Gif gif : GIFS) {
            if (gif.id.equals(id)) {
                return gif;
            }
        }
        return null;
    }

    private static void page(Call call, List<Gif> found, int page, int perPage) throws IOException {
        List<Map<String, Object>> result = new ArrayList<>();
        int from = Math.max(page - 1, 0) * perPage;
        for (int i = from; i < found.size() && i < from + perPage; i++) {
            result.add(gifJson(found.get(i)));
        }
        call.ok(result);
    }

    /**
     * GET /api/image/trending_gifs/&lt;page&gt;/&lt;perPage&gt;: the catalogue, page by page (pages count from 1).
     */
    void trendingGifs(Call call) throws IOException {
        page(call, GIFS, Integer.parseInt(call.group(1)), Integer.parseInt(call.group(2)));
    }

    /**
     * GET /api/image/gif_search/&lt;term&gt;/&lt;page&gt;/&lt;perPage&gt;: the GIFs with a word starting with a word of
     * the term.
     */
    void searchGifs(Call call) throws IOException {
        List<Gif> found = new ArrayList<>();
        String[] terms = call.group(1).toLowerCase(Locale.ROOT).split("[^a-z0-9]+");
        for (Gif gif : GIFS) {
            boolean match = false;
            for (String term : terms) {
                for (String word : gif.words) {
                    match |= !term.isEmpty() && word.startsWith(term);
                }
            }
            if (match) {
                found.add(gif);
            }
        }
        page(call, found, Integer.parseInt(call.group(2)), Integer.parseInt(call.group(3)));
    }

    // --- Stickers --------------------------------------------------------------------------------------------------

    private static Map<String, Object> stickerJson(String[] sticker) {
        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", sticker[0]);
        json.put("app_id", "app");
        json.put("filename", sticker[1]);
        json.put("url", BackendServer.BASE_URL + "/api/media/" + sticker[1]);
        json.put("width", 16);
        json.put("height", 16);
        json.put("is_vip", Boolean.parseBoolean(sticker[2]));
        return json;
    }

    /**
     * GET /api/sticker/list: the tray.
     */
    void stickerTray(Call call) throws IOException {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] sticker : STICKERS) {
            list.add(stickerJson(sticker));
        }
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("stickers", list);
        call.ok(payload);
    }

    /**
     * POST /api/sticker/create/&lt;roomId&gt;/&lt;stickerId&gt;: posts the sticker into the room; a VIP sticker only
     * for a VIP subscriber. Answers the new post as viewed_contents.
     */
    void createSticker(Call call) throws IOException {
        String[] sticker = null;
        for (String[] candidate : STICKERS) {
            if (candidate[0].equals(call.group(2))) {
                sticker = candidate;
            }
        }
        if (sticker == null) {
            call.fail(BackendServer.DOES_NOT_EXIST, "No such sticker");
            return;
        }
        if (Boolean.parseBoolean(sticker[2]) && !Boolean.TRUE.equals(server.vipPurchases.vipOf(call.user).get("active"))) {
            call.fail(BackendServer.AUTHORIZATION, "VIP sticker");
            return;
        }
        String url = BackendServer.BASE_URL + "/api/media/" + sticker[1];
        Map<String, Object> content = Posts.mediaContent("image", "image/png", url, null, null);
        content.put("type", "sticker");
        content.put("sticker", stickerJson(sticker));
        Posts.Post post = server.posts.add(call.group(1), call.user, content);
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("viewed_contents",
                Collections.singletonList(Posts.viewedContent(post, server.userJson(call.user, null, false))));
        call.ok(payload);
    }

    // --- The creator's Q&A answers ---------------------------------------------------------------------------------

    /**
     * POST /api/creator_answer/create: a new answer id, for the creator only.
     */
    void createAnswer(Call call) throws IOException {
        if (!"API_OWNER".equals(call.user.accessLevel)) {
            call.fail(BackendServer.AUTHORIZATION, "Only the creator answers");
            return;
        }
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("creator_answer_id", "answer-" + answerCount.incrementAndGet());
        call.ok(payload);
    }

    /**
     * POST /api/question/text/create/&lt;roomId&gt;/&lt;time&gt;: the question being answered, posted by the creator
     * into the room; its answer follows.
     */
    void createQuestion(Call call) throws IOException {
        Map<String, Object> question = textPost(call);
        if (question == null) {
            return;
        }
        Posts.Post post = server.posts.add(call.group(1), call.user, question);
        paired(call.group(1), post.id, null);
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("sequence_id", post.id);
        call.ok(payload);
    }

    /**
     * POST /api/creator_answer/&lt;answerId&gt;/text/create/&lt;roomId&gt;/&lt;time&gt;: the answer's text; it goes on the
     * room's stage with its question.
     */
    void createAnswerText(Call call) throws IOException {
        Map<String, Object> answer = textPost(call);
        if (answer != null) {
            answer(call, answer);
        }
    }

    /**
     * The text post of a question or answer (field content), titled with its text as the app's own optimistic posts
     * are: the stage shows a question's title and captions a text answer with its title. Null, the call failed,
     * without a text.
     */
    private static Map<String, Object> textPost(Call call) throws IOException {
        String text = call.field("content");
        if (text == null) {
            call.fail(BackendServer.REQUIRED_FIELDS_MISSING, "content is required");
            return null;
        }
        return Posts.textContent(text, null, text);
    }

    /**
     * POST /api/creator_answer/&lt;answerId&gt;/media/create/&lt;roomId&gt;/&lt;time&gt;: the answer's photo or video.
     */
    void createAnswerMedia(Call call) throws IOException {
        Call.Upload file = call.files.get("media_data");
        if (file == null) {
            call.fail(BackendServer.REQUIRED_FIELDS_MISSING, "media_data is required");
            return;
        }
        String url = server.store(call.user.id, file);
        String mimeType = URLConnection.guessContentTypeFromName(file.fileName);
        mimeType = mimeType == null ? "application/octet-stream" : mimeType;
        answer(call, Posts.mediaContent(mimeType.startsWith("image/") ? "image" : "video", mimeType, url,
                call.field("name"), call.field("description")));
    }

    /**
     * The question and the answer of a reply arrive in either order; once both are in, the answer goes on the room's
     * stage with its question.
     */
    private void paired(String roomId, String question, String answer) {
        synchronized (pendingQuestion) {
            if (question != null) {
                answer = pendingAnswer.remove(roomId);
                if (answer == null) {
                    pendingQuestion.put(roomId, question);
                }
            } else {
                question = pendingQuestion.remove(roomId);
                if (question == null) {
                    pendingAnswer.put(roomId, answer);
                }
            }
        }
        if (question != null && answer != null) {
            server.liveChat.answered(roomId, question, answer);
        }
    }

    private void answer(Call call, Map<String, Object> content) throws IOException {
        if (!"API_OWNER".equals(call.user.accessLevel)) {
            call.fail(BackendServer.AUTHORIZATION, "Only the creator answers");
            return;
        }
        Posts.Post post = server.posts.add(call.group(2), call.user, content);
        paired(call.group(2), null, post.id);
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("sequence_id", post.id);
        call.ok(payload);
    }
}
