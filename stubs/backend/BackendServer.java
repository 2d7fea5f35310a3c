// Stands for the app's backend server (the hosts of net/BackendEndpoint.java, the dormant-status host and cdn.example): HTTPS on port 443 of this machine, serving the template and the account and device endpoints.
package backend;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The backend the app talks to, run on this machine. Its host names reach 127.0.0.1 through the JVM's hosts file
 * (-Djdk.net.hosts.file=stubs/backend/hosts) and its certificate is trusted through the trust store the build makes
 * (-Djavax.net.ssl.trustStore=target/backend-trust.jks). State (accounts, devices, uploads) lives for one run.
 */
public final class BackendServer {

    public static final int PORT = 443;
    /** Address of this server in the template and in the URLs it hands out. */
    static final String BASE_URL = "https://api.backend.example";
    static final String STORE_PASSWORD = "backend";

    // Error codes of com.daltaro.api.ErrorCode.
    static final int AUTHORIZATION = 401;
    static final int HTTP_INTERNAL_SERVER_ERROR = 500;
    static final int INVALID_USER = 1002;
    static final int USER_EXISTS = 1003;
    static final int INVALID_CREDENTIALS = 1004;
    static final int INVALID_PASSWORD = 1006;
    static final int NO_SUCH_ACCOUNT = 1010;
    static final int REQUIRED_FIELDS_MISSING = 4000;
    static final int INVALID_FIELD_DATA = 4001;
    static final int DOES_NOT_EXIST = 5000;
    static final int TOKEN_EXPIRED = 6700;

    interface Handler {
        void handle(Call call) throws IOException;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final boolean signed;
        final Handler handler;

        Route(String method, String path, boolean signed, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.signed = signed;
            this.handler = handler;
        }
    }

    private static final class StoredFile {
        final String contentType;
        final byte[] data;

        StoredFile(String contentType, byte[] data) {
            this.contentType = contentType;
            this.data = data;
        }
    }

    private static BackendServer running;

    final Path dataDir;
    final Accounts accounts = new Accounts();
    final Posts posts = new Posts();
    final ContentViewer viewer = new ContentViewer(this);
    final RoomFeeds feeds = new RoomFeeds(this);
    final VipPurchases vipPurchases = new VipPurchases();
    final LiveChat liveChat = new LiveChat(this);
    final Composer composer = new Composer(this);
    final Social social = new Social(this);
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, StoredFile> uploads = new ConcurrentHashMap<>();
    private final AtomicInteger uploadCount = new AtomicInteger();
    private final List<String> tracked = Collections.synchronizedList(new ArrayList<>());
    private volatile boolean appDisabled;
    private volatile long serverTimeOffset;
    private volatile boolean uploadsFailing;
    private boolean verbose;
    private HttpsServer server;
    private ChatSocketServer chatSocket;
    private ExecutorService executor;

    public BackendServer(Path dataDir) {
        this.dataDir = dataDir;
        route("GET", "/api/template", false, this::template);
        route("GET", "/v1/init/app/([^/]+)/status", false, this::dormantStatus);
        route("GET", "/api/tos", false, this::termsOfService);
        route("GET", "/api/tracking/.*", false, this::tracking);
        route("GET", "/api/media/([^/]+)", false, this::media);
        route("GET", "/web/([^/]+)", false, this::webPage);
        route("POST", "/api/device/register_push_id", true, this::registerPushId);
        route("GET", "/api/device/preferences", true, this::devicePreferences);
        route("POST", "/api/device/preferences", true, this::updateDevicePreferences);
        route("POST", "/api/account/create", false, this::createAccount);
        route("POST", "/api/account/create/via_facebook_modern", false, this::createFacebookAccount);
        route("POST", "/api/login", false, this::login);
        route("POST", "/api/account/update", true, this::updateAccount);
        route("GET", "/api/userinfo/fetch/([^/]+)", true, this::userInfo);
        route("GET", "/api/account/username_validity/([^/]+)/([^/]+)", true, this::usernameValidity);
        route("POST", "/api/password_reset_request", false, this::passwordResetRequest);
        route("POST", "/api/password_reset", false, this::passwordReset);
        route("POST", "/api/logout", true, this::logout);
        route("GET", "/api/feed/room/([^/]+)/(\\d+)/(\\d+)/(\\d+)", false, feeds::roomFeed);
        route("GET", "/api/feed/upvoted/(\\d+)/(\\d+)/(\\d+)", true, feeds::likedFeed);
        route("GET", "/api/feed/cinema/([^/]*)/([^/]*)/(\\d+)/(\\d+)", false, viewer::cinemaFeed);
        route("GET", "/api/content/fetch/([^/]+)/([^/]*)", false, viewer::fetch);
        route("POST", "/api/content/upvote/([^/]+)", true, viewer::upvote);
        route("POST", "/api/content/unupvote/([^/]+)", true, viewer::unupvote);
        route("POST", "/api/content/flag/([^/]+)", true, viewer::flag);
        route("POST", "/api/content/delete/([^/]+)", true, viewer::delete);
        route("GET", "/_static/product/([^/]+)", false, viewer::staticPage);
        route("GET", "/api/content/share/([^/]+)", false, viewer::sharePage);
        route("GET", "/api/feed/content/([^/]+)/(\\d+)/(\\d+)", false, this::contentFeed);
        route("POST", "/api/content/text/create/([^/]+)/([^/]+)", true, this::createTextContent);
        route("POST", "/api/content/media/create/([^/]+)/([^/]+)", true, this::createMediaContent);
        route("GET", "/api/vip/products/([^/]+)", false, vipPurchases::products);
        route("POST", "/api/vip/purchase", true, vipPurchases::purchase);
        route("POST", "/api/chat/token/([^/]+)", true, liveChat::chatToken);
        route("POST", "/api/livestream/token/([^/]+)/([^/]+)/([^/]+)", true, liveChat::liveStreamToken);
        route("POST", "/api/vip/event/end", true, liveChat::endVipEvent);
        route("GET", "/api/hashtag/search/([^/]+)/([^/]+)", true, composer::search);
        route("GET", "/api/hashtag/trending", true, composer::trending);
        route("GET", "/api/image/trending_gifs/(\\d+)/(\\d+)", true, composer::trendingGifs);
        route("GET", "/api/image/gif_search/([^/]+)/(\\d+)/(\\d+)", true, composer::searchGifs);
        route("GET", "/api/sticker/list", true, composer::stickerTray);
        route("POST", "/api/sticker/create/([^/]+)/([^/]+)", true, composer::createSticker);
        route("POST", "/api/creator_answer/create", true, composer::createAnswer);
        route("POST", "/api/question/text/create/([^/]+)/([^/]+)", true, composer::createQuestion);
        route("POST", "/api/creator_answer/([^/]+)/text/create/([^/]+)/([^/]+)", true, composer::createAnswerText);
        route("POST", "/api/creator_answer/([^/]+)/media/create/([^/]+)/([^/]+)", true, composer::createAnswerMedia);
        route("POST", "/api/user/upvote", true, social::upvoteUser);
        route("POST", "/api/user/unupvote", true, social::unupvoteUser);
        route("POST", "/api/user/block", true, social::blockUser);
        route("GET", "/api/feed/user/([^/]+)/([^/]*)/(\\d+)/(\\d+)", true, social::userFeed);
        route("GET", "/api/notification/list", true, social::notificationList);
        route("POST", "/api/notification/mark_all_read", true, social::markAllRead);
        route("GET", "/api/notification/unread_notification_count", true, social::unreadCount);
    }

    /**
     * Starts the stand-in once per JVM on port 443 with its data directory (stubs/backend of the project); later
     * calls return the running one.
     */
    public static synchronized BackendServer start(Path dataDir) throws IOException {
        if (running == null) {
            BackendServer backend = new BackendServer(dataDir);
            backend.listen(PORT);
            running = backend;
        }
        return running;
    }

    /**
     * Starts it with the data directory stubs/backend of the working directory (the project directory).
     */
    public static BackendServer start() throws IOException {
        return start(Paths.get("stubs", "backend"));
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = new BackendServer(Paths.get(args.length > 0 ? args[0] : "stubs/backend"));
        backend.verbose = true;
        backend.listen(PORT);
        synchronized (BackendServer.class) {
            running = backend;
        }
        System.out.println("Backend stand-in serving " + BASE_URL + " and the other app hosts on port " + PORT);
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            chatSocket.close();
            server = null;
        }
        synchronized (BackendServer.class) {
            if (running == this) {
                running = null;
            }
        }
    }

    /**
     * Turns the dormant switch (GET .../status answers app_disabled) on or off.
     */
    public void setAppDisabled(boolean disabled) {
        appDisabled = disabled;
    }

    /**
     * Sets the server time that the dormant status gives from now on (it runs on with the clock); 0 goes back to the
     * real time.
     */
    public void setServerTime(long time) {
        serverTimeOffset = time == 0 ? 0 : time - System.currentTimeMillis();
    }

    /**
     * Makes the composer's text and media posts fail (an internal server error) or work again.
     */
    public void setUploadsFailing(boolean failing) {
        uploadsFailing = failing;
    }

    /**
     * Posts into the room as the user with this id: type "text", "image", "video", "gif" or "youtube" ("poll" and
     * "quiz" are text posts of that type); returns the post's id.
     */
    public String addPost(String authorId, String roomId, String type, String title, boolean vip) {
        return viewer.addPost(accounts.byId(authorId), roomId, type, title, vip).id;
    }

    /**
     * Puts the post with this id on the main stage (the chat room's stage), from now on; null empties the stage.
     */
    public void setMainStage(String contentId) {
        feeds.setMainStage(contentId);
    }

    /**
     * Makes the account with this email the creator (access level API_OWNER).
     */
    public void setCreator(String email) {
        accounts.byEmail(email).accessLevel = "API_OWNER";
    }

    /**
     * A chat from the account with this email to everyone on the room's chat socket.
     */
    public void chatInRoom(String email, String roomId, String text) {
        liveChat.say(accounts.byEmail(email), roomId, text);
    }

    /**
     * Hearts to everyone on the room's chat socket.
     */
    public void heartsInRoom(String roomId, int count) {
        liveChat.react(roomId, count);
    }

    /**
     * The number of sockets open in the chat room.
     */
    public int chatMembers(String roomId) {
        return liveChat.members(roomId);
    }

    /**
     * What the sockets of the room sent, oldest first: "CHAT &lt;userId&gt; &lt;text&gt;" or "REACTION &lt;count&gt;".
     */
    public List<String> chatReceived(String roomId) {
        return liveChat.received(roomId);
    }

    /**
     * Closes every socket of the chat room without a word, as a lost connection would.
     */
    public void dropChatRoom(String roomId) {
        liveChat.drop(roomId);
    }

    /**
     * Sends everyone in the chat room an ERROR frame with this code and closes their sockets.
     */
    public void closeChatRoom(String roomId, int code, String message) {
        liveChat.closeWithError(roomId, code, message);
    }

    /**
     * The creator ends the VIP event, as end.vip.event.URL does: every chat room hears "close socket".
     */
    public void endVipEvent() {
        liveChat.endEvent();
    }

    /**
     * How many times the VIP event was ended (by the creator's request or endVipEvent).
     */
    public int vipEventEnds() {
        return liveChat.eventEnds();
    }

    /**
     * The tracking pixels and error pings received, as "path?query", oldest first.
     */
    public List<String> trackedRequests() {
        synchronized (tracked) {
            return new ArrayList<>(tracked);
        }
    }

    /**
     * An account that signed up earlier: this email and password, and the username that completes it.
     */
    public void addAccount(String email, String password, String username) {
        accounts.create(email, password).username = username;
    }

    /**
     * The address the avatar of the account with this email is served at; null until one is uploaded.
     */
    public String avatarOf(String email) {
        return accounts.byEmail(email).avatarUrl;
    }

    /**
     * The user with this id as the server hands it out (userJson), or null.
     */
    public Map<String, Object> user(String userId) {
        Accounts.User user = accounts.byId(userId);
        return user == null ? null : userJson(user, null, false);
    }

    /**
     * The notification preferences stored for the device with this id (the app's UserPreferences uuid).
     */
    public Map<String, Boolean> devicePreferences(String deviceId) {
        return new LinkedHashMap<>(accounts.preferences(deviceId));
    }

    /**
     * The user with the first id likes the post with this id (its author is notified).
     */
    public void likePost(String userId, String contentId) {
        viewer.like(accounts.byId(userId), posts.byId(contentId));
    }

    /**
     * The user with the first id bumps the user with the second (who is notified).
     */
    public void bumpUser(String userId, String targetId) {
        social.bump(accounts.byId(userId), accounts.byId(targetId));
    }

    /**
     * The ids of the users the user with this id blocked.
     */
    public java.util.Set<String> blockedBy(String userId) {
        return social.blockedBy(userId);
    }

    /**
     * The number of notifications of the user with this id not yet marked read.
     */
    public int unreadNotifications(String userId) {
        return social.unread(userId);
    }

    /**
     * The push registration id the device with this uuid registered (POST /api/device/register_push_id), or null.
     */
    public String pushId(String deviceId) {
        return accounts.pushId(deviceId);
    }

    /**
     * The last message mailed to this address (the password reset code), or null.
     */
    public String lastMailTo(String email) {
        synchronized (accounts.mails) {
            for (int i = accounts.mails.size() - 1; i >= 0; i--) {
                Accounts.Mail mail = accounts.mails.get(i);
                if (email.equalsIgnoreCase(mail.to)) {
                    return mail.body;
                }
            }
        }
        return null;
    }

    private void route(String method, String path, boolean signed, Handler handler) {
        routes.add(new Route(method, path, signed, handler));
    }

    private void listen(int port) throws IOException {
        SSLContext tls = tlsContext();
        try {
            // Binds the address the app's host name resolves to (the hosts file of -Djdk.net.hosts.file).
            server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName(URI.create(BASE_URL).getHost()), port), 64);
        } catch (BindException e) {
            throw new IllegalStateException("Port " + port + " is taken: another backend stand-in (another JVM, or "
                    + "another class loader of this one) or another server is listening", e);
        }
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", exchange -> {
            try {
                dispatch(new Call(exchange));
            } catch (Exception e) {
                e.printStackTrace();
                byte[] body = Json.write(envelopeOf(HTTP_INTERNAL_SERVER_ERROR, "Internal error"))
                        .getBytes(StandardCharsets.UTF_8);
                try {
                    exchange.sendResponseHeaders(500, body.length);
                    exchange.getResponseBody().write(body);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        chatSocket = ChatSocketServer.start(liveChat, ChatSocketServer.PORT, tls);
    }

    /**
     * The key made by the build (target/backend.jks beside stubs/), or the one named by -Dbackend.keystore.
     */
    private SSLContext tlsContext() throws IOException {
        Path project = dataDir.toAbsolutePath().normalize().getParent().getParent();
        Path keyStorePath = Paths.get(System.getProperty("backend.keystore",
                project.resolve("target").resolve("backend.jks").toString()));
        try (InputStream in = Files.newInputStream(keyStorePath)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            keyStore.load(in, STORE_PASSWORD.toCharArray());
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(keyStore, STORE_PASSWORD.toCharArray());
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), null, null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("Cannot use the key store " + keyStorePath, e);
        }
    }

    private void dispatch(Call call) throws IOException {
        if (verbose) {
            System.out.println("backend: " + call.method + " " + call.exchange.getRequestURI());
        }
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher matcher = route.path.matcher(call.path);
            if (!matcher.matches()) {
                continue;
            }
            pathKnown = true;
            if (!route.method.equals(call.method)) {
                continue;
            }
            call.match = matcher;
            Accounts.User user = accounts.byId(call.claimedUserId());
            String token = user == null ? null : accounts.signingToken(user, call);
            if (token != null) {
                call.user = user;
                call.token = token;
            } else if (route.signed) {
                call.fail(AUTHORIZATION, "Not authorized");
                return;
            }
            call.mainStage = feeds.mainStageAlert();
            route.handler.handle(call);
            return;
        }
        byte[] body = Json.write(envelopeOf(DOES_NOT_EXIST, pathKnown ? "Method not allowed" : "Not found"))
                .getBytes(StandardCharsets.UTF_8);
        call.send(pathKnown ? 405 : 404, "application/json; charset=utf-8", body);
    }

    private static Map<String, Object> envelopeOf(int error, String message) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("error", error);
        body.put("message", message);
        return body;
    }

    // --- Fixed endpoints -------------------------------------------------------------------------------------------

    private void template(Call call) throws IOException {
        String template = new String(Files.readAllBytes(dataDir.resolve("template.json")), StandardCharsets.UTF_8);
        call.ok(new Json.Raw(template));
    }

    private void dormantStatus(Call call) throws IOException {
        Map<String, Object> image = new LinkedHashMap<>();
        image.put("image_url", BASE_URL + "/api/media/dormant.png");
        image.put("type", "image/png");
        image.put("width", 64);
        image.put("height", 114);
        Map<String, Object> disabledImage = new LinkedHashMap<>();
        disabledImage.put("image_set", Collections.singletonList(image));
        Map<String, Object> status = new LinkedHashMap<>();
        status.put("app_disabled", appDisabled);
        status.put("server_time", System.currentTimeMillis() + serverTimeOffset);
        status.put("template_updated_at", Files.getLastModifiedTime(dataDir.resolve("template.json")).toMillis());
        status.put("disabled_image", disabledImage);
        call.ok(status);
    }

    private void termsOfService(Call call) throws IOException {
        call.send(200, "text/html; charset=utf-8", Files.readAllBytes(dataDir.resolve("tos.html")));
    }

    private void tracking(Call call) throws IOException {
        String query = call.exchange.getRequestURI().getRawQuery();
        tracked.add(call.path + (query == null ? "" : "?" + query));
        call.ok(null);
    }

    /**
     * Uploaded files first, then the placeholder images in the data directory's media folder.
     */
    private void media(Call call) throws IOException {
        String name = call.group(1);
        StoredFile file = uploads.get(name);
        if (file == null) {
            Path path = dataDir.resolve("media").resolve(name).normalize();
            if (!path.startsWith(dataDir.resolve("media").normalize()) || !Files.isRegularFile(path)) {
                call.send(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
                return;
            }
            file = new StoredFile(contentType(name), Files.readAllBytes(path));
        }
        call.send(200, file.contentType, file.data);
    }

    /**
     * The pages the template links to (web room, help, privacy), from the data directory's web folder.
     */
    private void webPage(Call call) throws IOException {
        Path web = dataDir.resolve("web").normalize();
        Path path = web.resolve(call.group(1)).normalize();
        if (!path.startsWith(web) || !Files.isRegularFile(path)) {
            call.send(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        call.send(200, "text/html; charset=utf-8", Files.readAllBytes(path));
    }

    /**
     * Stores an uploaded file and returns the address it is served back at.
     */
    String store(String owner, Call.Upload upload) {
        String safeName = upload.fileName.replaceAll("[^A-Za-z0-9._-]", "_");
        String name = owner + "-" + uploadCount.incrementAndGet() + "-" + safeName;
        uploads.put(name, new StoredFile(contentType(safeName), upload.data));
        return BASE_URL + "/api/media/" + name;
    }

    private static String contentType(String name) {
        String type = URLConnection.guessContentTypeFromName(name);
        return type == null ? "application/octet-stream" : type;
    }

    // --- Devices ---------------------------------------------------------------------------------------------------

    private void registerPushId(Call call) throws IOException {
        String pushId = call.field("push_id");
        if (pushId == null) {
            call.fail(REQUIRED_FIELDS_MISSING, "push_id is required");
            return;
        }
        accounts.registerPushId(call.deviceId(), pushId);
        // The app's callback reads no payload (it parses one as a String but is typed for a list).
        call.ok(null);
    }

    private void devicePreferences(Call call) throws IOException {
        call.ok(new LinkedHashMap<>(accounts.preferences(call.deviceId())));
    }

    private void updateDevicePreferences(Call call) throws IOException {
        Map<String, Boolean> preferences = accounts.preferences(call.deviceId());
        for (String key : Accounts.PREFERENCE_KEYS) {
            String value = call.field(key);
            if (value != null) {
                preferences.put(key, value.equals("1") || value.equalsIgnoreCase("true"));
            }
        }
        call.ok(new LinkedHashMap<>(preferences));
    }

    // --- Accounts --------------------------------------------------------------------------------------------------

    /**
     * Email sign-up. An address already taken logs in when the password is its own, and is refused otherwise.
     */
    private void createAccount(Call call) throws IOException {
        String email = call.field("email");
        String password = call.field("password");
        if (email == null || password == null) {
            call.fail(REQUIRED_FIELDS_MISSING, "Email and password are required");
            return;
        }
        Accounts.User user;
        boolean created = false;
        synchronized (accounts) {
            user = accounts.byEmail(email);
            if (user == null) {
                user = accounts.create(email, password);
                created = true;
            }
        }
        if (!created) {
            if (!accounts.checkPassword(user, password)) {
                call.fail(INVALID_PASSWORD, "Invalid password for an existing email");
                return;
            }
        } else {
            user.name = call.field("name");
            user.location = call.field("profile_location");
            user.tagline = call.field("profile_tagline");
            Call.Upload image = call.files.get("profile_image");
            if (image != null) {
                user.avatarUrl = store(user.id, image);
            }
        }
        call.ok(userJson(user, accounts.issueToken(user), created));
    }

    /**
     * Sign-up or login with a Facebook access token; the token stands for the Facebook account (no Facebook here
     * to ask).
     */
    private void createFacebookAccount(Call call) throws IOException {
        String accessToken = call.field("facebook_access_token");
        if (accessToken == null) {
            call.fail(REQUIRED_FIELDS_MISSING, "facebook_access_token is required");
            return;
        }
        String facebookId = Call.sha1Hex(accessToken);
        Accounts.User user;
        boolean created = false;
        synchronized (accounts) {
            user = accounts.byFacebookId(facebookId);
            if (user == null) {
                user = accounts.create(null, null);
                user.facebookId = facebookId;
                created = true;
            }
        }
        call.ok(userJson(user, accounts.issueToken(user), created));
    }

    private void login(Call call) throws IOException {
        String email = call.field("email");
        String password = call.field("password");
        if (email == null || password == null) {
            call.fail(REQUIRED_FIELDS_MISSING, "Email and password are required");
            return;
        }
        Accounts.User user = accounts.byEmail(email);
        if (user == null) {
            call.fail(NO_SUCH_ACCOUNT, "No account for this email");
        } else if (!accounts.checkPassword(user, password)) {
            call.fail(INVALID_CREDENTIALS, "Invalid credentials");
        } else {
            call.ok(userJson(user, accounts.issueToken(user), false));
        }
    }

    /**
     * Changes the signed-in user's fields; a new password needs the current one.
     */
    private void updateAccount(Call call) throws IOException {
        Accounts.User user = call.user;
        String email = call.field("email");
        String username = call.field("username");
        String newPassword = call.field("new_password");
        if (newPassword != null && !accounts.checkPassword(user, call.field("password"))) {
            call.fail(INVALID_CREDENTIALS, "The current password is wrong");
            return;
        }
        if (username != null && !Accounts.validUsername(username)) {
            call.fail(INVALID_FIELD_DATA, "Invalid username");
            return;
        }
        synchronized (accounts) {
            Accounts.User emailOwner = email == null ? null : accounts.byEmail(email);
            Accounts.User usernameOwner = username == null ? null : accounts.byUsername(username);
            if ((emailOwner != null && emailOwner != user) || (usernameOwner != null && usernameOwner != user)) {
                call.fail(USER_EXISTS, "Email or username already taken");
                return;
            }
            if (email != null) {
                user.email = email;
            }
            if (username != null) {
                user.username = username;
            }
        }
        if (call.field("name") != null) {
            user.name = call.field("name");
        }
        if (call.field("profile_location") != null) {
            user.location = call.field("profile_location");
        }
        if (call.field("profile_tagline") != null) {
            user.tagline = call.field("profile_tagline");
        }
        if (newPassword != null) {
            accounts.setPassword(user, newPassword);
        }
        Call.Upload image = call.files.get("profile_image");
        if (image != null) {
            user.avatarUrl = store(user.id, image);
        }
        call.ok(userJson(user, null, false));
    }

    private void userInfo(Call call) throws IOException {
        Accounts.User user = accounts.byId(call.group(1));
        if (user == null) {
            call.fail(INVALID_USER, "User not found");
            return;
        }
        Map<String, Object> json = userJson(user, null, false);
        json.put("am_following", social.isBumping(call.user, user));
        call.ok(json);
    }

    /**
     * success is true when the name is well formed and free (or already the caller's own).
     */
    private void usernameValidity(Call call) throws IOException {
        String username = call.group(2);
        Accounts.User owner = Accounts.validUsername(username) ? accounts.byUsername(username) : null;
        boolean free = Accounts.validUsername(username) && (owner == null || owner == call.user);
        Map<String, Object> validation = new LinkedHashMap<>();
        validation.put("success", free);
        call.ok(validation);
    }

    private void passwordResetRequest(Call call) throws IOException {
        String email = call.field("email");
        if (email == null) {
            call.fail(REQUIRED_FIELDS_MISSING, "Email is required");
            return;
        }
        Accounts.User user = accounts.byEmail(email);
        if (user == null) {
            call.fail(NO_SUCH_ACCOUNT, "No account for this email");
            return;
        }
        Accounts.Reset reset = accounts.requestReset(user);
        if (verbose) {
            System.out.println("backend: mail to " + email + ": " + lastMailTo(email));
        }
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("device_token", reset.deviceToken);
        call.ok(payload);
    }

    /**
     * Checks the mailed code against the device token; with new_password it also sets the password and signs the
     * user in.
     */
    private void passwordReset(Call call) throws IOException {
        Accounts.Reset reset = accounts.reset(call.field("device_token"));
        if (reset == null) {
            call.fail(TOKEN_EXPIRED, "The reset has expired");
            return;
        }
        if (!reset.code.equals(call.field("user_token"))) {
            call.fail(INVALID_FIELD_DATA, "The code is wrong");
            return;
        }
        String newPassword = call.field("new_password");
        if (newPassword == null) {
            call.ok(userJson(reset.user, null, false));
            return;
        }
        accounts.setPassword(reset.user, newPassword);
        accounts.finishReset(reset);
        call.ok(userJson(reset.user, accounts.issueToken(reset.user), false));
    }

    private void logout(Call call) throws IOException {
        accounts.revokeToken(call.user, call.token);
        call.ok(null);
    }

    // --- Content ---------------------------------------------------------------------------------------------------

    /**
     * A content room's feed: GET .../<roomId>/<fromIndex>/<pageSize>, the room's posts from that pagination index
     * on, oldest first (the client asks for the next page from the last index + 1; an empty page ends it).
     */
    private void contentFeed(Call call) throws IOException {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Posts.Post post : posts.pageByIndex(call.group(1), Integer.parseInt(call.group(2)),
                Integer.parseInt(call.group(3)))) {
            items.add(Posts.viewedContent(post, userJson(post.author, null, false)));
        }
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("viewed_contents", items);
        call.ok(payload);
    }

    /**
     * The composer's text post into the room of the path (.../<roomId>/<clientTime>).
     */
    private void createTextContent(Call call) throws IOException {
        if (uploadsFailing) {
            call.fail(HTTP_INTERNAL_SERVER_ERROR, "Upload failed");
            return;
        }
        String text = call.field("content");
        if (text == null) {
            call.fail(REQUIRED_FIELDS_MISSING, "content is required");
            return;
        }
        // The app sends a chat message as content only; its rows show the title, which is then the message.
        String title = call.field("name") != null ? call.field("name") : text;
        Posts.Post post = posts.add(call.group(1), call.user,
                Posts.textContent(title, call.field("description"), text));
        liveChat.posted(call.user, call.group(1), post.id);
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("sequence_id", post.id);
        call.ok(payload);
    }

    /**
     * The composer's photo, video or GIF post (file media_data) into the room of the path; the file is stored and
     * served back.
     */
    private void createMediaContent(Call call) throws IOException {
        if (uploadsFailing) {
            call.fail(HTTP_INTERNAL_SERVER_ERROR, "Upload failed");
            return;
        }
        Call.Upload file = call.files.get("media_data");
        Composer.Gif gif = call.field("remote_id") == null ? null : Composer.gifById(call.field("remote_id"));
        if (file == null && gif != null) {
            // A GIF of the search, posted by its id: served from the catalogue's file.
            Posts.Post post = posts.add(call.group(1), call.user, Posts.mediaContent("gif", "video/mp4",
                    BASE_URL + "/api/media/" + gif.name + ".mp4", call.field("name"), call.field("description")));
            liveChat.posted(call.user, call.group(1), post.id);
            Map<String, Object> payload = new LinkedHashMap<>();
            payload.put("sequence_id", post.id);
            call.ok(payload);
            return;
        }
        if (file == null) {
            call.fail(REQUIRED_FIELDS_MISSING, "media_data is required");
            return;
        }
        String url = store(call.user.id, file);
        String mimeType = contentType(file.fileName);
        String type = mimeType.equals("image/gif") || "true".equals(call.field("is_gif_style")) ? "gif"
                : mimeType.startsWith("image/") ? "image" : "video";
        Map<String, Object> content = Posts.mediaContent(type, mimeType, url, call.field("name"), call.field("description"));
        BufferedImage image = type.equals("image") ? ImageIO.read(new ByteArrayInputStream(file.data)) : null;
        if (image != null) {
            // The picture's own size, which the chat row's aspect ratio is taken from.
            Map<String, Object> asset = ContentViewer.firstPreviewAsset(content);
            asset.put("width", image.getWidth());
            asset.put("height", image.getHeight());
        }
        Posts.Post post = posts.add(call.group(1), call.user, content);
        liveChat.posted(call.user, call.group(1), post.id);
        Map<String, Object> payload = new LinkedHashMap<>();
        payload.put("sequence_id", post.id);
        call.ok(payload);
    }

    /**
     * A user as festival.User and UserLogin map it; token, newUser and complete are the login's own fields.
     */
    Map<String, Object> userJson(Accounts.User user, String token, boolean newUser) {
        Map<String, Object> asset = new LinkedHashMap<>();
        asset.put("type", "image");
        if (user.avatarUrl != null) {
            asset.put("image_url", user.avatarUrl);
        } else {
            asset.put("image_url", BASE_URL + "/api/media/avatar.png");
            asset.put("width", 64);
            asset.put("height", 64);
        }
        Map<String, Object> media = new LinkedHashMap<>();
        media.put("assets", Collections.singletonList(asset));
        Map<String, Object> preview = new LinkedHashMap<>();
        preview.put("type", "media");
        preview.put("media", media);
        Map<String, Object> vip = new LinkedHashMap<>();
        vip.putAll(vipPurchases.vipOf(user));

        Map<String, Object> json = new LinkedHashMap<>();
        json.put("id", user.id);
        json.put("email", user.email);
        json.put("name", user.name);
        json.put("username", user.username);
        json.put("accessLevel", user.accessLevel);
        json.put("isCreator", "API_OWNER".equals(user.accessLevel));
        json.put("profile_location", user.location);
        json.put("profile_tagline", user.tagline);
        json.put("preview", preview);
        json.put("vip", vip);
        Map<String, Object> engagements = new LinkedHashMap<>();
        engagements.put("likes_received", social.bumpsReceived(user));
        engagements.put("likes_given", social.bumpsGiven(user));
        json.put("engagements", engagements);
        json.put("number_of_followers", social.bumpsReceived(user));
        json.put("token", token);
        json.put("new_user", newUser);
        json.put("complete", user.complete());
        return json;
    }
}
