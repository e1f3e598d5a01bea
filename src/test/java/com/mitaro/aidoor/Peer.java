/*
 * Plays the far end of a call over two channels: a raw socket to the business relay and a
 * WebSocket to the signalling relay, each logged in as this peer's user id. Incoming JSON messages
 * from each channel land on that channel's own queue. For the socket, a daemon reader thread fills
 * the queue; for the WebSocket, the client's message callback does. The test thread drains the
 * queues through expect, which keeps running the Robolectric main looper while it waits, so the
 * app under test can do its main-thread work and answer. business and signalling each block until
 * the relay's code 10000 reply arrives, and the send method of a channel works only after that
 * channel is connected.
 */
package com.mitaro.aidoor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLooper;

import standin.BusinessRelay;

/** The other end of a call, played by the test: it speaks the relays' protocol as the other app would. */
public final class Peer implements AutoCloseable {
    private final String uid;
    /**
     * Filled by the reader thread and the WebSocket callback thread and read by the test thread,
     * so both are blocking queues that are safe across threads.
     */
    private final BlockingQueue<JSONObject> business = new LinkedBlockingQueue<>();
    private final BlockingQueue<JSONObject> signalling = new LinkedBlockingQueue<>();
    private Socket socket;
    private WebSocketClient ws;

    public Peer(String uid) {
        this.uid = uid;
    }

    /** Logs in on the business relay. */
    public Peer business(String host, int port) throws Exception {
        socket = new Socket(host, port);
        // One splitter lives for the whole connection and is fed each chunk in turn; each string
        // it returns is parsed as one JSON object and queued.
        Thread reader = new Thread(() -> {
            BusinessRelay.ObjectSplitter splitter = new BusinessRelay.ObjectSplitter();
            byte[] buf = new byte[4096];
            try (InputStream in = socket.getInputStream()) {
                for (int n; (n = in.read(buf)) != -1; ) {
                    for (String text : splitter.feed(new String(buf, 0, n, StandardCharsets.UTF_8))) {
                        business.add(new JSONObject(text));
                    }
                }
            } catch (Exception e) {
                // closed
            }
        });
        // A daemon thread cannot keep the JVM alive if a Peer is never closed; the thread itself
        // ends when the socket closes or a read or parse throws.
        reader.setDaemon(true);
        reader.start();
        // The reader is already running, and expectBusiness waits for the code 10000 answer, so
        // the method returns only once the relay has answered; otherwise the test fails after the
        // 15 s wait.
        sendBusiness(new JSONObject().put("code", 10000).put("fromuid", uid).put("touid", "server").put("hashid", ""));
        expectBusiness(10000);
        return this;
    }

    /** Connects to the signalling relay as this user. */
    public Peer signalling() throws Exception {
        // The user id is appended as the last path segment of the signalling address.
        ws = new WebSocketClient(URI.create("wss://live.signal.example:8443/signalling/" + uid)) {
            @Override public void onOpen(ServerHandshake handshake) { }
            @Override public void onMessage(String message) {
                try {
                    // Runs on the client's own thread; a message that is not JSON throws here
                    // instead of being queued.
                    signalling.add(new JSONObject(message));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
            @Override public void onClose(int code, String reason, boolean remote) { }
            @Override public void onError(Exception ex) { }
        };
        // Fails the test if the handshake takes more than 10 s, then waits for the relay's code
        // 10000 message just as the business login does.
        assertTrue("signalling connect", ws.connectBlocking(10, TimeUnit.SECONDS));
        expectSignalling(10000);
        return this;
    }

    public void sendBusiness(JSONObject msg) throws Exception {
        // The JSON text goes out bare, with no length or delimiter, so the receiving side has to
        // find where each object ends.
        socket.getOutputStream().write(msg.toString().getBytes(StandardCharsets.UTF_8));
        socket.getOutputStream().flush();
    }

    public void sendSignalling(JSONObject msg) {
        ws.send(msg.toString());
    }

    public JSONObject expectBusiness(int code) throws Exception {
        return expect(business, code);
    }

    public JSONObject expectSignalling(int code) throws Exception {
        return expect(signalling, code);
    }

    /** The next message of this code, while the app's main looper runs. */
    private static JSONObject expect(BlockingQueue<JSONObject> queue, int code) throws Exception {
        // Each round first idles the main looper so posted app work runs, then polls for up to 20
        // ms, until 15 s pass. Messages of any other code are taken off and dropped, not put back:
        // if the queue holds 10003 then 10000, expect(10000) discards the 10003, and a later
        // expect(10003) will not see it.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            JSONObject msg = queue.poll(20, TimeUnit.MILLISECONDS);
            if (msg != null && msg.optInt("code") == code) {
                return msg;
            }
        }
        // assertNotNull on null always fails, with the missing code in its message; the return
        // after it is never reached.
        assertNotNull("no message " + code, null);
        return null;
    }

    /** A signalling message as the app builds them. */
    public static JSONObject message(int code, String from, String to, JSONObject data) throws Exception {
        JSONObject msg = new JSONObject().put("code", code).put("fromuser", from).put("data", data);
        // With no recipient, the message has no touser key at all.
        return to == null ? msg : msg.put("touser", to);
    }

    @Override
    public void close() throws Exception {
        // Either channel may never have been opened, so each is closed only if it exists.
        if (socket != null) {
            socket.close();
        }
        if (ws != null) {
            ws.closeBlocking();
        }
    }
}
