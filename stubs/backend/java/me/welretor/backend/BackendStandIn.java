/*
 * Stand-in for the app's backend (stubs/backend), which cannot be had here. It answers the calls
 * the app makes, from its own data file (backend-data.json), on this machine:
 *   POST <identity host>/access/tokens   identity tokens (refresh_token, client_credentials, password, magic_link)
 *   GET  <api v2 url>/users[?name=]       the users, filtered by name
 *   wss  <chat wss url>                   the chat socket: {"Token":…} and {"Listen":roomId} frames in,
 *                                         {"UserId":…,"RoomId":…} out to a room's listeners
 * and one call the app does not make:
 *   POST <chat url>/rooms/{roomId}        stands for another user's message in a chat room (body: that
 *                                         user's id); the app's socket then hears it as above
 * The socket serves TLS with a certificate made for the run; trustStore() writes it for clients.
 * Run by itself: mvn -q test-compile exec:java -Dexec.mainClass=me.welretor.backend.BackendStandIn -Dexec.classpathScope=test
 */
package me.welretor.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;

public class BackendStandIn {

    /** The ports of src/main/assets/api.properties. */
    public static final int HTTP_PORT = 18080;
    public static final int WSS_PORT = 18443;

    private final JsonObject mData;
    private final Set<String> mRefreshTokens = ConcurrentHashMap.newKeySet();
    private final Map<String, Set<WebSocket>> mRoomListeners = new ConcurrentHashMap<>();
    private final List<String> mReceivedFrames = new CopyOnWriteArrayList<>();
    private final HeldCertificate mCertificate = new HeldCertificate.Builder()
            .addSubjectAlternativeName("localhost")
            .addSubjectAlternativeName("127.0.0.1")
            .build();
    private final CountDownLatch mChatStarted = new CountDownLatch(1);
    private HttpServer mHttpServer;
    private WebSocketServer mChatServer;

    public BackendStandIn() {
        InputStream is = BackendStandIn.class.getResourceAsStream("/backend-data.json");
        mData = new Gson().fromJson(new InputStreamReader(is, StandardCharsets.UTF_8), JsonObject.class);
    }

    public static void main(String[] args) throws Exception {
        BackendStandIn backend = new BackendStandIn();
        backend.start();
        System.out.println("Backend stand-in on http://127.0.0.1:" + HTTP_PORT + " and wss://127.0.0.1:" + WSS_PORT
                + "; its certificate is in " + backend.trustStore());
    }

    public void start() throws Exception {
        mHttpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
        mHttpServer.createContext("/identity/access/tokens", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleTokens(exchange);
            }
        });
        mHttpServer.createContext("/api/v2/users", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleUsers(exchange);
            }
        });
        mHttpServer.createContext("/chat/rooms/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                handleChatPost(exchange);
            }
        });
        mHttpServer.start();

        mChatServer = new ChatServer();
        mChatServer.setReuseAddr(true);
        mChatServer.setWebSocketFactory(new DefaultSSLWebSocketServerFactory(
                new HandshakeCertificates.Builder().heldCertificate(mCertificate).build().sslContext()));
        mChatServer.start();
        mChatStarted.await(10, TimeUnit.SECONDS);
    }

    public void stop() throws InterruptedException {
        mHttpServer.stop(0);
        mChatServer.stop(1000);
    }

    /** Writes the run's certificate to a PKCS12 trust store (password "changeit") and returns it. */
    public File trustStore() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("backend-stand-in", mCertificate.certificate());
        File file = File.createTempFile("backend-stand-in", ".p12");
        try (OutputStream os = new FileOutputStream(file)) {
            store.store(os, "changeit".toCharArray());
        }
        return file;
    }

    /** The text frames the chat socket received, in order. */
    public List<String> getReceivedFrames() {
        return mReceivedFrames;
    }

    /** Closes every chat connection from the server side. */
    public void closeChatConnections() {
        for (WebSocket connection : mChatServer.getConnections()) {
            connection.close();
        }
    }

    private void handleTokens(HttpExchange exchange) throws IOException {
        JsonObject identity = mData.getAsJsonObject("Identity");
        String expected = identity.get("Identifier").getAsString() + ":" + identity.get("Secret").getAsString();
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (!"POST".equals(exchange.getRequestMethod()) || authorization == null || !authorization.startsWith("Basic ")
                || !expected.equals(new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8))) {
            send(exchange, 401, error("invalid_client", 1401, "Unknown client"));
            return;
        }
        Map<String, String> form = parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
        String grant = String.valueOf(form.get("grant_type"));
        switch (grant) {
            case "refresh_token":
                if (mRefreshTokens.remove(String.valueOf(form.get("refresh_token")))) {
                    send(exchange, 200, issueTokens());
                } else {
                    send(exchange, 400, error("invalid_grant", 0, "Unknown refresh token"));
                }
                break;
            case "client_credentials":
                send(exchange, 200, issueTokens());
                break;
            case "password":
            case "magic_link":
                JsonObject user = findUser(form.get("username"));
                if (user == null) {
                    send(exchange, 400, error("not_found", 1404, "No account for " + form.get("username")));
                } else {
                    JsonObject tokens = issueTokens();
                    tokens.add("user", user);
                    send(exchange, 200, tokens);
                }
                break;
            default:
                send(exchange, 400, error("unsupported_grant_type", 0, "Unsupported grant " + grant));
        }
    }

    private void handleUsers(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String name = query == null ? null : parseForm(query).get("name");
        JsonArray users = new JsonArray();
        for (JsonElement element : mData.getAsJsonArray("Users")) {
            JsonObject user = element.getAsJsonObject();
            String fullName = user.get("FirstName").getAsString() + " " + user.get("LastName").getAsString();
            if (name == null || fullName.toLowerCase(Locale.US).contains(name.toLowerCase(Locale.US))) {
                JsonObject listed = user.deepCopy();
                listed.remove("Username");
                users.add(listed);
            }
        }
        send(exchange, 200, users);
    }

    private void handleChatPost(HttpExchange exchange) throws IOException {
        String roomId = exchange.getRequestURI().getPath().substring("/chat/rooms/".length());
        JsonObject message = new JsonObject();
        message.addProperty("UserId", new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim());
        message.addProperty("RoomId", roomId);
        for (WebSocket listener : mRoomListeners.getOrDefault(roomId, new HashSet<WebSocket>())) {
            listener.send(message.toString());
        }
        exchange.sendResponseHeaders(204, -1);
        exchange.close();
    }

    private JsonObject findUser(String username) {
        for (JsonElement element : mData.getAsJsonArray("Users")) {
            if (element.getAsJsonObject().get("Username").getAsString().equalsIgnoreCase(String.valueOf(username))) {
                return element.getAsJsonObject().deepCopy();
            }
        }
        return null;
    }

    private JsonObject issueTokens() {
        JsonObject tokens = new JsonObject();
        String refreshToken = UUID.randomUUID().toString();
        mRefreshTokens.add(refreshToken);
        tokens.addProperty("access_token", UUID.randomUUID().toString());
        tokens.addProperty("refresh_token", refreshToken);
        tokens.addProperty("token_type", "bearer");
        return tokens;
    }

    private static JsonObject error(String error, int code, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        body.addProperty("code", code);
        body.addProperty("message", message);
        return body;
    }

    private static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> values = new HashMap<>();
        for (String pair : form.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                values.put(URLDecoder.decode(pair.substring(0, equals), "UTF-8"), URLDecoder.decode(pair.substring(equals + 1), "UTF-8"));
            }
        }
        return values;
    }

    private static byte[] readAll(InputStream is) throws IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = is.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    private class ChatServer extends WebSocketServer {

        ChatServer() {
            super(new InetSocketAddress("127.0.0.1", WSS_PORT));
        }

        @Override
        public void onOpen(WebSocket connection, ClientHandshake handshake) {
        }

        @Override
        public void onMessage(WebSocket connection, String message) {
            mReceivedFrames.add(message);
            JsonObject frame = new Gson().fromJson(message, JsonObject.class);
            if (frame.has("Listen")) {
                String roomId = frame.get("Listen").getAsString();
                mRoomListeners.putIfAbsent(roomId, ConcurrentHashMap.<WebSocket>newKeySet());
                mRoomListeners.get(roomId).add(connection);
            }
        }

        @Override
        public void onClose(WebSocket connection, int code, String reason, boolean remote) {
            for (Set<WebSocket> listeners : mRoomListeners.values()) {
                listeners.remove(connection);
            }
        }

        @Override
        public void onError(WebSocket connection, Exception ex) {
            ex.printStackTrace();
        }

        @Override
        public void onStart() {
            mChatStarted.countDown();
        }
    }
}
