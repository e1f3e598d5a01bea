/*
 * Stand-in data for the app's servers, which cannot be had here: the users, building groups and
 * devices of stubs/data.json (or the file named by -Dstandin.data), and the push tokens the app
 * hands in.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Data {
    public final JSONObject relay;
    public final List<JSONObject> users = new ArrayList<>();
    public final List<JSONObject> groups = new ArrayList<>();
    public final List<JSONObject> devices = new ArrayList<>();
    /** uid -> the push token it registered last */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();

    public Data(String file) throws Exception {
        JSONObject root = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
        relay = root.getJSONObject("relay");
        add(root.getJSONArray("users"), users);
        add(root.getJSONArray("groups"), groups);
        add(root.getJSONArray("devices"), devices);
    }

    private static void add(JSONArray from, List<JSONObject> to) throws Exception {
        for (int i = 0; i < from.length(); i++) {
            to.add(from.getJSONObject(i));
        }
    }

    public JSONObject user(String key, String value) {
        for (JSONObject u : users) {
            if (u.optString(key).equals(value)) {
                return u;
            }
        }
        return null;
    }

    public JSONObject group(String id) {
        for (JSONObject g : groups) {
            if (g.optString("id").equals(id)) {
                return g;
            }
        }
        return null;
    }

    public static boolean isOffice(JSONObject user) {
        return "0".equals(user.optString("roomno"));
    }

    /** A device is a user's when it is in the user's estate and the office's, estate-wide or of the user's group. */
    public List<JSONObject> devicesOf(JSONObject user) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject d : devices) {
            boolean sameEstate = d.optString("lygid").equals(user.optString("lygid"));
            String gid = d.optString("gid");
            if (sameEstate && (isOffice(user) || gid.isEmpty() || gid.equals(user.optString("gid")))) {
                out.add(d);
            }
        }
        return out;
    }
}
