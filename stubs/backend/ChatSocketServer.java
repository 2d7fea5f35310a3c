// Stands for the app's chat web socket server (the template's socketURL): wss on its own port of this machine, the protocol done by Java-WebSocket; what the rooms relay is LiveChat's.
package backend;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

/**
 * Serves wss://api.backend.example:&lt;PORT&gt;/api/chat/socket/&lt;appId&gt;/&lt;roomId&gt;/&lt;chatToken&gt;. Each
 * connection joins its room through LiveChat (a bad token gets an ERROR frame and is closed) and hands it every
 * text frame; pings are answered with pongs by the library.
 */
final class ChatSocketServer extends WebSocketServer {

    /** The port of the template's socketURL. */
    static final int PORT = 8443;
    private static final String PATH = "/api/chat/socket/";

    private final LiveChat chat;
    private final CountDownLatch started = new CountDownLatch(1);
    private volatile Exception startError;

    private ChatSocketServer(LiveChat chat, int port, SSLContext tls) {
        super(new InetSocketAddress(hostAddress(), port));
        this.chat = chat;
        setReuseAddr(true);
        setDaemon(true);
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(tls, Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend-chat-socket-tls");
            thread.setDaemon(true);
            return thread;
        })));
    }

    /**
     * Listens on the port with the backend's TLS key and returns once it accepts connections.
     */
    static ChatSocketServer start(LiveChat chat, int port, SSLContext tls) throws IOException {
        ChatSocketServer server = new ChatSocketServer(chat, port, tls);
        server.start();
        try {
            if (!server.started.await(10, TimeUnit.SECONDS) || server.startError != null) {
                throw new IOException("The chat socket cannot listen on port " + port, server.startError);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IOException(e);
        }
        return server;
    }

    void close() {
        try {
            stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(final WebSocket connection, ClientHandshake handshake) {
        String path = handshake.getResourceDescriptor();
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        if (!path.startsWith(PATH)) {
            connection.close(1008, "Not a chat socket");
            return;
        }
        LiveChat.Member member = chat.join(path, new LiveChat.Socket() {
            @Override
            public void send(String text) {
                if (connection.isOpen()) {
                    connection.send(text);
                }
            }

            @Override
            public void close() {
                connection.close();
            }
        });
        connection.setAttachment(member);
    }

    @Override
    public void onMessage(WebSocket connection, String message) {
        LiveChat.Member member = connection.getAttachment();
        if (member != null) {
            chat.receive(member, message);
        }
    }

    @Override
    public void onClose(WebSocket connection, int code, String reason, boolean remote) {
        LiveChat.Member member = connection.getAttachment();
        if (member != null) {
            chat.leave(member);
        }
    }

    @Override
    public void onError(WebSocket connection, Exception error) {
        if (connection == null) {
            // Failing to listen ends the server before onStart.
            startError = error;
            started.countDown();
        }
    }

    /** The address the app's host name resolves to (the hosts file of -Djdk.net.hosts.file), as the main server binds. */
    private static InetAddress hostAddress() {
        try {
            return InetAddress.getByName(java.net.URI.create(BackendServer.BASE_URL).getHost());
        } catch (java.net.UnknownHostException e) {
            throw new IllegalStateException(e);
        }
    }
}
