/*
 * Stand-in for the app's business socket server, which cannot be had here: a TCP relay. A login
 * (code 10000, fromuid) is answered {"code":10000} and names the connection; a code 10002 message
 * goes on, as it came, to the connection of its touid; heartbeats (11111) are dropped. The app
 * writes JSON objects back to back with nothing between them, so the relay splits its stream into
 * whole objects itself. hashid is not checked.
 */
package standin;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class BusinessRelay {
    private final ServerSocket server;
    private final Map<String, Socket> byUid = new ConcurrentHashMap<>();

    public BusinessRelay(int port) throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread accept = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    Thread reader = new Thread(() -> serve(s), "relay-conn");
                    reader.setDaemon(true);
                    reader.start();
                } catch (IOException e) {
                    // closed
                }
            }
        }, "relay-accept");
        accept.setDaemon(true);
        accept.start();
    }

    public void stop() throws IOException {
        server.close();
        for (Socket s : byUid.values()) {
            s.close();
        }
        byUid.clear();
    }

    /** Drops the connection of uid, as a broken link would. */
    public void drop(String uid) throws IOException {
        Socket s = byUid.remove(uid);
        if (s != null) {
            s.close();
        }
    }

    public boolean isOnline(String uid) {
        return byUid.containsKey(uid);
    }

    private void serve(Socket s) {
        ObjectSplitter splitter = new ObjectSplitter();
        char[] buf = new char[4096];
        try (Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)) {
            for (int n; (n = in.read(buf)) != -1; ) {
                for (String text : splitter.feed(new String(buf, 0, n))) {
                    handle(s, text);
                }
            }
        } catch (Exception e) {
            // the link is gone
        } finally {
            byUid.values().remove(s);
        }
    }

    private void handle(Socket from, String text) throws Exception {
        JSONObject msg = new JSONObject(text);
        int code = msg.optInt("code");
        if (code == 10000) {
            byUid.put(msg.getString("fromuid"), from);
            send(from, new JSONObject().put("code", 10000).toString());
        } else if (code == 10002) {
            Socket to = byUid.get(msg.optString("touid"));
            if (to != null) {
                send(to, text);
            }
        }
    }

    private static void send(Socket to, String text) {
        synchronized (to) {
            try {
                OutputStream out = to.getOutputStream();
                out.write(text.getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException e) {
                // the reader notices
            }
        }
    }

    /** Cuts a stream of back-to-back JSON objects into whole objects, minding strings. */
    public static final class ObjectSplitter {
        private final StringBuilder pending = new StringBuilder();
        private int depth;
        private boolean inString;
        private boolean escaped;

        public List<String> feed(String chunk) {
            List<String> out = new ArrayList<>();
            for (char c : chunk.toCharArray()) {
                if (depth == 0 && c != '{') {
                    continue;
                }
                pending.append(c);
                if (inString) {
                    if (escaped) {
                        escaped = false;
                    } else if (c == '\\') {
                        escaped = true;
                    } else if (c == '"') {
                        inString = false;
                    }
                } else if (c == '"') {
                    inString = true;
                } else if (c == '{') {
                    depth++;
                } else if (c == '}' && --depth == 0) {
                    out.add(pending.toString());
                    pending.setLength(0);
                }
            }
            return out;
        }
    }
}
