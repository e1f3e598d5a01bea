/*
 * Stand-in for the app's HTTP API, which cannot be had here: http on port 80 and https on 443,
 * whatever host name the app used (the hosts file points them all here), answering the paths the
 * app posts to from Data. Pages only WebViews show are not served.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ApiServer implements HttpHandler {
    private final Data data;
    private final HttpServer http;
    private final HttpsServer https;

    public ApiServer(Data data, SSLContext ssl, int httpPort, int httpsPort) throws IOException {
        this.data = data;
        InetAddress lo = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(lo, httpPort), 0);
        http.createContext("/", this);
        https = HttpsServer.create(new InetSocketAddress(lo, httpsPort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this);
        http.start();
        https.start();
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String answer;
        try {
            answer = answer(ex.getRequestURI().getPath(), params(ex));
        } catch (Exception e) {
            answer = null;
        }
        byte[] bytes = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(answer == null ? 404 : 200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The answer to one request, or null for a path this API does not have. */
    String answer(String path, Map<String, String> p) throws Exception {
        JSONObject user = data.user("uid", p.getOrDefault("uid", ""));
        switch (path) {
            case "/louyu/louyucheck": {
                JSONObject u = data.user("tel", p.getOrDefault("tel", ""));
                if (u == null || !u.getString("code").equals(p.get("code"))) {
                    return "0";
                }
                JSONObject answer = new JSONObject(u.toString());
                answer.put("mcode", p.getOrDefault("mcode", ""));
                answer.put("ip", data.relay.getString("host"));
                answer.put("port", data.relay.getInt("port"));
                return answer.toString();
            }
            case "/api/device/list.php":
            case "/api/device/devicelist.php": {
                JSONArray rows = new JSONArray();
                if (user != null) {
                    for (JSONObject d : data.devicesOf(user)) {
                        rows.put(new JSONObject().put("deviceid", d.getString("deviceid")).put("alias", d.getString("alias")));
                    }
                }
                return rows.length() == 0 ? "0" : rows.toString();
            }
            case "/servlet/opendoor": {
                if (user == null) {
                    return new JSONObject().put("code", "1").toString();
                }
                boolean mine = false;
                for (JSONObject d : data.devicesOf(user)) {
                    mine |= d.getString("deviceid").equals(p.get("deviceid"));
                }
                String floor = p.getOrDefault("lockid", "");
                if (!mine) {
                    return new JSONObject().put("code", "3").toString();
                }
                return new JSONObject().put("code", floor.matches("\\d\\d") && !"00".equals(floor) ? "0" : "2").toString();
            }
            case "/api/yezhu/louyulist.php": {
                JSONArray rows = new JSONArray();
                for (JSONObject g : data.groups) {
                    if (user != null && g.getString("lygid").equals(user.getString("lygid"))) {
                        rows.put(new JSONObject().put("id", g.getString("id")).put("groupname", g.getString("groupname")));
                    }
                }
                return rows.length() == 0 ? "0" : rows.toString();
            }
            case "/api/yezhu/yezhulist.php": {
                JSONArray rows = new JSONArray();
                for (JSONObject u : data.users) {
                    if (user != null && !Data.isOffice(u) && u.getString("gid").equals(p.get("gid"))) {
                        rows.put(new JSONObject().put("roomno", u.getString("roomno")).put("tel", u.getString("tel")));
                    }
                }
                return rows.length() == 0 ? "0" : rows.toString();
            }
            case "/louyu/louyu": {
                // the group's users and the estate's property office, as Utils.getJson(file,1) reads them
                JSONObject g = data.group(p.getOrDefault("gid", ""));
                JSONArray rows = new JSONArray();
                if (data.user("uid", p.getOrDefault("username", "")) != null && g != null) {
                    for (JSONObject u : data.users) {
                        boolean inGroup = u.getString("gid").equals(g.getString("id"));
                        boolean office = Data.isOffice(u) && u.getString("lygid").equals(g.getString("lygid"));
                        if (inGroup || office) {
                            rows.put(new JSONObject().put("ip", u.getString("tel")).put("room", u.getString("roomno")));
                        }
                    }
                }
                return rows.length() == 0 ? "0" : rows.toString();
            }
            case "/app/addtoken":
                if (user == null || p.getOrDefault("token", "").isEmpty()) {
                    return "0";
                }
                data.tokens.put(user.getString("uid"), p.get("token"));
                return "1";
            default:
                return null;
        }
    }

    /** The query's and the form body's parameters. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        parse(ex.getRequestURI().getRawQuery(), p);
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            parse(new String(body.toByteArray(), StandardCharsets.UTF_8), p);
        }
        return p;
    }

    private static void parse(String form, Map<String, String> p) throws IOException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }
}
