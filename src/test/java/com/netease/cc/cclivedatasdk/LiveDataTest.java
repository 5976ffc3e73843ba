/*
 * Runs CCWebSocketClient against a local Java-WebSocket echo server and checks the results only
 * through Robolectric's captured log lines under the tag CCWebSocketNative, since connect,
 * message, disconnect and error are observed as those messages. The client works on its own
 * threads, so each connection step is followed by polling with waitFor rather than an immediate
 * assert. A third test checks that MelteFenDataSdk.control accepts JSON objects and arrays and
 * refuses other text with -1, and that getData hands back everything accepted as one JSON array
 * and then starts empty.
 */
package com.netease.cc.cclivedatasdk;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LiveDataTest {
    /**
     * Polls up to 100 times at 50 ms, about five seconds, then asserts once more so that a timeout
     * fails the test instead of returning quietly.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    private static boolean logged(String text) {
        // Compares whole messages with equals, so trailing spaces in the expected text, as in
        // "connect client=7 ", must match exactly.
        return ShadowLog.getLogsForTag("CCWebSocketNative").stream().anyMatch(l -> l.msg.equals(text));
    }

    static class EchoServer extends WebSocketServer {
        /**
         * Port 0 lets the system choose a free port; the real port is read with getPort only after
         * the server reports it has started.
         */
        EchoServer() { super(new InetSocketAddress("127.0.0.1", 0)); }
        @Override public void onOpen(WebSocket conn, ClientHandshake handshake) {}
        @Override public void onClose(WebSocket conn, int code, String reason, boolean remote) {}
        @Override public void onMessage(WebSocket conn, String message) { conn.send("echo:" + message); }
        @Override public void onError(WebSocket conn, Exception ex) {}
        @Override public void onStart() { started.countDown(); }
        /**
         * Counted down in onStart so the test does not try to connect before the server is
         * listening.
         */
        final CountDownLatch started = new CountDownLatch(1);
    }

    @Test
    public void connectSendReceiveAndClose() throws Exception {
        EchoServer server = new EchoServer();
        server.start();
        try {
            assertTrue(server.started.await(5, TimeUnit.SECONDS));
            CCWebSocketClient client = new CCWebSocketClient(7L);
            client.createConnection("ws://127.0.0.1:" + server.getPort());
            // mConnected is read from the test thread while the client sets it on another, hence
            // the polling.
            waitFor(() -> client.mConnected);
            assertTrue(logged("connect client=7 "));
            client.sendWebSocketMessage("hello");
            waitFor(() -> logged("message client=7 echo:hello"));
            client.closeConnection();
            waitFor(() -> !client.mConnected);
            waitFor(() -> logged("disconnect client=7 code 1000, reason "));
        } finally {
            server.stop(1000);
        }
    }

    @Test
    public void refusedConnectionReportsError() throws Exception {
        int port;
        // Binds a loopback socket only long enough to learn a free port, then closes it, so
        // nothing listens there and the connection is refused.
        try (ServerSocket s = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        CCWebSocketClient client = new CCWebSocketClient(3L);
        client.createConnection("ws://127.0.0.1:" + port);
        // Only the prefix is matched because just the client id and the code -99 are fixed in the
        // expected error text.
        waitFor(() -> ShadowLog.getLogsForTag("CCWebSocketNative").stream()
                .anyMatch(l -> l.msg.startsWith("error client=3 code=-99 ")));
        assertTrue(!client.mConnected);
    }

    @Test
    public void controlKeepsWellFormedCommandsForGetData() {
        assertEquals(0, MelteFenDataSdk.control("{\"cmd\":\"join\",\"room\":1}"));
        assertEquals(-1, MelteFenDataSdk.control("join room"));
        assertEquals(0, MelteFenDataSdk.control("[1,2]"));
        // The two accepted commands come back in call order and the refused "join room" is absent;
        // the next call returns "[]", so getData drains what it returns.
        assertEquals("[{\"cmd\":\"join\",\"room\":1},[1,2]]", MelteFenDataSdk.getData());
        assertEquals("[]", MelteFenDataSdk.getData());
    }
}
