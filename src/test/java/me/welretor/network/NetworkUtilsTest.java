/*
 * Runs NetworkUtils against an in-process JDK HttpServer on 127.0.0.1. Its /echo handler replies
 * "hello " followed by the X-Token request header, so the body shows whether a header was sent.
 * The tests cover execute by URL and with a Builder-made request, the asynchronous call with an
 * okhttp Callback, and a refused connection.
 */
package me.welretor.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import me.welretor.util.DDLog;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port; the URL is built from the bound address once
        // the server has started.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/echo", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // getFirst gives null when the header is absent, so a plain request gets "hello
                // null".
                String token = exchange.getRequestHeaders().getFirst("X-Token");
                byte[] body = ("hello " + token).getBytes(StandardCharsets.UTF_8);
                // The declared length equals the body's byte count, so the client reads exactly
                // the bytes written.
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream os = exchange.getResponseBody()) {
                    os.write(body);
                }
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/echo";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void executeCallAndBuilderReachTheServer() throws Exception {
        NetworkUtils network = new NetworkUtils();
        Response response = network.execute(url);
        assertEquals("hello null", response.body().string());

        Response withHeader = network.execute(NetworkUtils.Builder.create(url).addHeader("X-Token", "t1").build());
        assertEquals("hello t1", withHeader.body().string());

        final String[] body = new String[1];
        // The callback runs on another thread, so the latch waits up to 10 seconds. onFailure also
        // counts down, so a failure shows up as a null body rather than a long wait.
        final CountDownLatch done = new CountDownLatch(1);
        network.call(url, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                done.countDown();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                body[0] = response.body().string();
                done.countDown();
            }
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("hello null", body[0]);
    }

    @Test
    public void refusedConnectionGivesNullAndLogsTheError() {
        // The server is stopped before the call, so the connection is refused. execute returns
        // null instead of throwing and logs a message starting with "Problems calling" under
        // DDLog.DEFAULT_TAG.
        String refused = url;
        server.stop(0);
        assertNull(new NetworkUtils().execute(refused));
        assertTrue(ShadowLog.getLogsForTag(DDLog.DEFAULT_TAG).get(0).msg.startsWith("Problems calling"));
    }
}
