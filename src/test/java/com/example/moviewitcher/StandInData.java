/*
 * Loads two JSON data files, swaps in a server address, and writes their content through the same
 * Firestore and Algolia client calls the app uses. seed drives the whole run. read loads a file
 * and makes the substitution. toMap and toValue then turn each parsed JSON tree into the maps,
 * lists, nulls and Timestamps that DocumentReference.set takes, while search records go to
 * addObjectAsync as the JSONObjects themselves.
 */
package com.example.moviewitcher;

import com.algolia.search.saas.Client;
import com.algolia.search.saas.Index;
import com.google.firebase.Timestamp;
import com.google.firebase.firestore.FirebaseFirestore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Seeds the Firestore and search-index stand-ins from the data files in stubs/data, through the
 * same calls the app uses. "{server}" in any string becomes the given address of a local page, and
 * an object {"__timestamp": "ISO instant"} becomes a Firestore Timestamp.
 */
public final class StandInData {

    private StandInData() {
    }

    /**
     * In firestore.json each top-level key is a document path whose value is that document's field
     * object, and in search.json each key is an index name whose value is an array of records. A
     * missing file throws IOException and a value of the wrong shape throws JSONException, and
     * writes issued before the failure are kept.
     */
    public static void seed(Path dataDir, String server) throws IOException, JSONException {
        JSONObject documents = read(dataDir.resolve("firestore.json"), server);
        for (Iterator<String> paths = documents.keys(); paths.hasNext(); ) {
            String path = paths.next();
            // set replaces the document's whole content, and its Task is not awaited here, so
            // callers must let pending work run before reading the data back.
            FirebaseFirestore.getInstance().document(path).set(toMap(documents.getJSONObject(path)));
        }
        JSONObject indexes = read(dataDir.resolve("search.json"), server);
        for (Iterator<String> names = indexes.keys(); names.hasNext(); ) {
            String name = names.next();
            // A new Client is built from the fixed strings "app" and "key" for each index name.
            Index index = new Client("app", "key").getIndex(name);
            JSONArray records = indexes.getJSONArray(name);
            // With a null handler nothing observes completion, so records may land after seed
            // returns.
            for (int i = 0; i < records.length(); i++) index.addObjectAsync(records.getJSONObject(i), null);
        }
    }

    private static JSONObject read(Path file, String server) throws IOException, JSONException {
        String text = new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        // The replacement runs on the raw text before parsing, so it reaches keys and values
        // alike, and server must not hold a quote or backslash or the JSON no longer parses as
        // written.
        return new JSONObject(text.replace("{server}", server));
    }

    /**
     * Recursion runs through toValue, so nested objects and arrays become nested maps and lists; a
     * HashMap keeps no key order.
     */
    public static Map<String, Object> toMap(JSONObject object) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
            String key = keys.next();
            map.put(key, toValue(object.get(key)));
        }
        return map;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            // Any object holding a "__timestamp" key becomes a Timestamp and its other keys are
            // dropped; Instant.parse needs an ISO-8601 UTC instant ending in Z and throws an
            // unchecked DateTimeParseException otherwise.
            if (object.has("__timestamp"))
                return new Timestamp(Date.from(Instant.parse(object.getString("__timestamp"))));
            return toMap(object);
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            // Elements go through toValue too, so timestamps and objects inside arrays are
            // converted as well.
            for (int i = 0; i < ((JSONArray) value).length(); i++) list.add(toValue(((JSONArray) value).get(i)));
            return list;
        }
        // JSONObject.NULL becomes a Java null; strings, booleans and numbers pass through as
        // org.json parsed them.
        return value == JSONObject.NULL ? null : value;
    }
}
