/*
 * Stand-in for the app's signalling server, which cannot be had here: WebSocket over TLS, one
 * connection per user at /signalling/<uid>. On open it sends {"code":10000,"data":{"err":0}}.
 * 10002 (invite, answer) and 10004 (open lock) go to their touser. Channels are named by
 * data.channelId: the user of that name owns it, whoever a 10002 invited and whoever joined with
 * 10003 are in it. A 10003 reaches the channel's other members; a 10005 (touser is the channel)
 * reaches all others in it, and its sender leaves. Heartbeats (11111) are dropped.
 */
package standin;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import javax.net.ssl.SSLContext;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.DefaultSSLWebSocketServerFactory;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

public final class SignallingRelay extends WebSocketServer {
    private static final String PATH = "/signalling/";
    private final Map<String, WebSocket> byUid = new ConcurrentHashMap<>();
    private final Map<String, Set<String>> channels = new ConcurrentHashMap<>();
    private final CountDownLatch started = new CountDownLatch(1);

    public SignallingRelay(SSLContext ssl, int port) throws InterruptedException {
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        setReuseAddr(true);
        setWebSocketFactory(new DefaultSSLWebSocketServerFactory(ssl));
        start();
        if (!started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("signalling relay did not start");
        }
    }

    @Override
    public void onStart() {
        started.countDown();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        String path = handshake.getResourceDescriptor();
        if (!path.startsWith(PATH) || path.length() == PATH.length()) {
            conn.close(1002, "no user");
            return;
        }
        String uid = path.substring(PATH.length());
        conn.setAttachment(uid);
        byUid.put(uid, conn);
        conn.send("{\"code\":10000,\"data\":{\"err\":0}}");
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        String uid = conn.getAttachment();
        if (uid != null) {
            byUid.remove(uid, conn);
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
        String from = conn.getAttachment();
        try {
            JSONObject msg = new JSONObject(message);
            JSONObject data = msg.optJSONObject("data");
            String channel = data == null ? "" : data.optString("channelId");
            String to = msg.optString("touser");
            switch (msg.optInt("code")) {
                case 10002:
                    if (!channel.isEmpty()) {
                        members(channel).add(to);
                    }
                    sendTo(to, message);
                    break;
                case 10004:
                    sendTo(to, message);
                    break;
                case 10003:
                    members(channel).add(from);
                    for (String member : members(channel)) {
                        if (!member.equals(from)) {
                            sendTo(member, message);
                        }
                    }
                    break;
                case 10005:
                    Set<String> members = members(to);
                    members.remove(from);
                    for (String member : members) {
                        sendTo(member, message);
                    }
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            // not a message of the protocol
        }
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
    }

    public boolean isOnline(String uid) {
        return byUid.containsKey(uid);
    }

    private Set<String> members(String channel) {
        return channels.computeIfAbsent(channel, name -> {
            Set<String> set = ConcurrentHashMap.newKeySet();
            set.add(name);
            return set;
        });
    }

    private void sendTo(String uid, String message) {
        WebSocket to = byUid.get(uid);
        if (to != null && to.isOpen()) {
            to.send(message);
        }
    }
}
