/*
 * Exercises the WebSocketManager singleton against a local backend's TLS chat socket and records
 * the WebSocketEvent and ChannelSyncEvent posts it hears on the default EventBus. Once connected,
 * the manager is expected to send a Token frame carrying the user id, then one Listen frame per
 * subscribed room. A POST to a room's HTTP endpoint makes the socket relay a new event and a room
 * sync. Other tests cover subscriptions made while connecting, a close from the server, a null
 * request and a refused connection.
 */
package me.welretor.api.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.greenrobot.event.EventBus;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLog;

import me.welretor.StateManager;
import me.welretor.WelreTorApplication;
import me.welretor.backend.BackendStandIn;
import me.welretor.events.ChannelSyncEvent;
import me.welretor.events.WebSocketEvent;
import me.welretor.model.User;
import me.welretor.testutil.TestUtil;

/** The stand-in's TLS server runs in this JVM on the JDK's own providers, without Conscrypt. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WebSocketManagerTest {

    private static BackendStandIn backend;

    private final WelreTorApplication app = (WelreTorApplication) RuntimeEnvironment.getApplication();
    /**
     * Holds both WebSocketEvents values and "room N" strings. It is a thread-safe list because
     * socket callbacks may post from other threads.
     */
    private final List<Object> events = new CopyOnWriteArrayList<>();
    private WebSocketManager manager;

    /** EventBus subscriber: what the app hears from the socket. */
    public void onEvent(WebSocketEvent event) {
        events.add(event.getEvent());
    }

    public void onEvent(ChannelSyncEvent event) {
        // The "room " prefix keeps these entries apart from the event enum values in the same
        // list.
        events.add("room " + event.getRoomId());
    }

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new BackendStandIn();
        backend.start();
        // These JVM-wide trust store properties let the client accept the backend's certificate,
        // and they stay set for the rest of the JVM.
        System.setProperty("javax.net.ssl.trustStore", backend.trustStore().getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    @AfterClass
    public static void stopBackend() throws Exception {
        backend.stop();
    }

    @Before
    public void setUp() throws Exception {
        // Resetting the private static mInstance by reflection makes getInstance build a new
        // manager for each test instead of reusing the previous test's socket.
        Field instance = WebSocketManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        User user = new User();
        user.setId("42");
        // User id 42 is what the Token frame is expected to carry.
        StateManager.setLoggedIn(app, user, null);
        manager = WebSocketManager.getInstance(URI.create(app.getServiceInfo().getApiChatWSSUrl()), app);
        EventBus.getDefault().register(this);
        // Frames are cleared here, after registering, so each test counts only its own frames.
        backend.getReceivedFrames().clear();
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        manager.closeSocket();
    }

    private static WebSocketRequest chat(int roomId) {
        WebSocketRequest request = new WebSocketRequest();
        request.mType = WebSocketManager.WebSocketSubscriptionType.CHAT;
        request.args = roomId;
        return request;
    }

    private void await(final Callable<Boolean> condition) throws Exception {
        TestUtil.idleUntil(condition, 10000);
    }

    private Callable<Boolean> received(final Object event) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains(event);
            }
        };
    }

    private Callable<Boolean> frames(final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The check is for an exact count, so an extra frame keeps the wait from
                // succeeding.
                return backend.getReceivedFrames().size() == count;
            }
        };
    }

    private static void post(String roomId, String userId) throws Exception {
        // The backend's HTTP side takes a user id as the body for a room and answers 204.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:18080/chat/rooms/" + roomId).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream os = connection.getOutputStream()) {
            os.write(userId.getBytes("UTF-8"));
        }
        assertEquals(204, connection.getResponseCode());
    }

    @Test
    public void subscribingConnectsSendsTheUserThenTheRoomsAndRelaysNews() throws Exception {
        manager.subscribe(chat(7));
        await(frames(2));
        assertEquals(WebSocketManager.WebSocketEvents.WEB_SOCKET_OPENED, events.get(0));
        // A List's toString joins the frames with ", ", so this shows the Token frame came before
        // the Listen frame.
        assertEquals("[{\"Token\":42}, {\"Listen\":7}]", backend.getReceivedFrames().toString());

        manager.subscribe(chat(8));
        await(frames(3));
        // Once the socket is open, a new subscription sends only its Listen frame, without a
        // second Token.
        assertEquals("{\"Listen\":8}", backend.getReceivedFrames().get(2));

        // User 43 posts in room 7, which is a different user from the logged-in 42.
        post("7", "43");
        await(received("room 7"));
        assertTrue(events.contains(WebSocketManager.WebSocketEvents.WEB_SOCKET_NEW_EVENT));

        manager.closeSocket();
        // A close started by the client is expected not to report WEB_SOCKET_CLOSED. The pause
        // gives any late event time to arrive.
        Thread.sleep(500);
        assertFalse(events.contains(WebSocketManager.WebSocketEvents.WEB_SOCKET_CLOSED));
    }

    @Test
    public void requestsMadeWhileConnectingShareOneConnection() throws Exception {
        manager.subscribe(chat(7));
        manager.subscribe(chat(8));
        await(frames(3));
        // The pause lets any extra frame arrive, so a count of three is final.
        Thread.sleep(200);
        // Both requests made before the socket opened share one connection and one Token frame,
        // and the Listen frames arrive with room 8 before room 7.
        assertEquals("[{\"Token\":42}, {\"Listen\":8}, {\"Listen\":7}]", backend.getReceivedFrames().toString());
    }

    @Test
    public void serverCloseRefusedConnectionAndNullRequestAreReported() throws Exception {
        manager.subscribe(chat(7));
        await(frames(2));
        // A close from the server is reported as WEB_SOCKET_CLOSED, unlike the client-side close
        // in the first test.
        backend.closeChatConnections();
        await(received(WebSocketManager.WebSocketEvents.WEB_SOCKET_CLOSED));

        manager.subscribe(null);
        // A null request is only logged under the Welretor tag, and its message is the first log
        // line under that tag in this test.
        assertEquals("subscribe received a null subscribe element", ShadowLog.getLogsForTag("Welretor").get(0).msg);

        // With the backend stopped, the next connection attempt fails and is reported as
        // WEB_SOCKET_ERROR. The finally block restarts the backend for later tests.
        backend.stop();
        try {
            manager.subscribe(chat(9));
            await(received(WebSocketManager.WebSocketEvents.WEB_SOCKET_ERROR));
        } finally {
            backend.start();
        }
    }
}
