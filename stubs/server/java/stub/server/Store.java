/*
 * The API server stand-in's state: tables of JSON rows kept in memory, each seeded from
 * stub/<table>.json on the class path when first used, plus the access tokens it has issued.
 */
package stub.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class Store {
    private final Map<String, JSONArray> tables = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private long lastId = 100000;
    /** The server's root; "{server}" in seed files stands for it. */
    String root = "";

    /** The rows of a table, loaded from its seed file the first time. */
    public JSONArray table(String name) {
        JSONArray rows = tables.get(name);
        if (rows == null) {
            byte[] seed = resource("/stub/" + name + ".json");
            try {
                rows = seed == null ? new JSONArray() : new JSONArray(text(seed));
            } catch (JSONException e) {
                throw new IllegalStateException("bad seed " + name, e);
            }
            tables.put(name, rows);
        }
        return rows;
    }

    /** A seed object such as a settings file (stub/<name>.json holding one object). */
    public JSONObject object(String name) {
        byte[] seed = resource("/stub/" + name + ".json");
        try {
            return seed == null ? new JSONObject() : new JSONObject(text(seed));
        } catch (JSONException e) {
            throw new IllegalStateException("bad seed " + name, e);
        }
    }

    private String text(byte[] seed) {
        return new String(seed, StandardCharsets.UTF_8).replace("{server}", root);
    }

    /** The first row whose field equals value, or null. */
    public JSONObject find(String table, String field, String value) {
        for (JSONObject row : rows(table)) {
            if (value.equals(row.optString(field))) {
                return row;
            }
        }
        return null;
    }

    /** The rows whose field equals value, in table order. */
    public List<JSONObject> where(String table, String field, String value) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject row : rows(table)) {
            if (value.equals(row.optString(field))) {
                found.add(row);
            }
        }
        return found;
    }

    public List<JSONObject> rows(String table) {
        JSONArray array = table(table);
        List<JSONObject> rows = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            rows.add(array.optJSONObject(i));
        }
        return rows;
    }

    public void remove(String table, JSONObject row) {
        JSONArray array = table(table);
        for (int i = 0; i < array.length(); i++) {
            if (array.opt(i) == row) {
                array.remove(i);
                return;
            }
        }
    }

    /** The page'th slice (from 0) of size rows. */
    public static JSONArray page(List<JSONObject> rows, int page, int size) {
        JSONArray slice = new JSONArray();
        for (int i = page * size; i < Math.min(rows.size(), (page + 1) * size); i++) {
            slice.put(rows.get(i));
        }
        return slice;
    }

    public String newId() {
        return String.valueOf(++lastId);
    }

    public String issueToken() {
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        return token;
    }

    public void checkToken(String token) throws ApiServer.ApiError {
        if (!tokens.contains(token)) {
            throw new ApiServer.ApiError(10001, "access_token无效");
        }
    }

    /** A seed file under stub/files on the class path, or null. */
    static byte[] seedFile(String name) {
        return resource("/stub/files/" + name);
    }

    private static byte[] resource(String path) {
        try (InputStream in = Store.class.getResourceAsStream(path)) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }
}
