/*
 * Stand-in for com.algolia.search.saas.Index of the Algolia Android client.
 * This is a stand-in: the hosted index cannot be reached, so records live in this process, in
 * insertion order. addObjectAsync and clearIndexAsync are how the host side fills and empties an
 * index. Every answer reaches its CompletionHandler on the main thread.
 */
package com.algolia.search.saas;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class Index {

    private final List<JSONObject> records = new ArrayList<>();

    Index() {
    }

    /**
     * Stores a copy of the object. Its "objectID" is kept when it has one, and generated
     * otherwise; a record with the same objectID is replaced in its place. The handler gets
     * {"objectID": id}.
     */
    public void addObjectAsync(JSONObject object, CompletionHandler handler) {
        JSONObject content = null;
        AlgoliaException error = null;
        try {
            JSONObject record = new JSONObject(object.toString());
            String objectID = record.optString("objectID", null);
            if (objectID == null) {
                objectID = UUID.randomUUID().toString();
                record.put("objectID", objectID);
            }
            synchronized (records) {
                int position = findPosition(objectID);
                if (position >= 0)
                    records.set(position, record);
                else
                    records.add(record);
            }
            content = new JSONObject().put("objectID", objectID);
        } catch (JSONException e) {
            error = new AlgoliaException("Could not store the object", e);
        }
        deliver(handler, content, error);
    }

    /**
     * Removes every record of this index. The handler gets an empty object.
     */
    public void clearIndexAsync(CompletionHandler handler) {
        synchronized (records) {
            records.clear();
        }
        deliver(handler, new JSONObject(), null);
    }

    /**
     * Every word of the query must occur, ignoring case, in the record's string values (nested
     * ones included). An empty or null query matches every record. The handler gets
     * {"hits": [...], "nbHits": n, "page": p} with the hits of the requested page, or an error while
     * the service is set unreachable.
     */
    public void searchAsync(Query query, CompletionHandler handler) {
        JSONObject content = null;
        AlgoliaException error = null;
        if (!Client.reachable) {
            deliver(handler, null, new AlgoliaException("Unable to reach the host", null));
            return;
        }
        try {
            String[] words = splitWords(query.getQuery());
            List<JSONObject> matches = new ArrayList<>();
            synchronized (records) {
                for (JSONObject record : records) {
                    if (matchesAll(record, words))
                        matches.add(record);
                }
            }
            int first = query.getPage() * query.getHitsPerPage();
            int last = Math.min(matches.size(), first + query.getHitsPerPage());
            JSONArray hits = new JSONArray();
            for (int i = first; i < last; i++)
                hits.put(retrieve(matches.get(i), query.getAttributesToRetrieve()));
            content = new JSONObject()
                    .put("hits", hits)
                    .put("nbHits", matches.size())
                    .put("page", query.getPage());
        } catch (JSONException e) {
            error = new AlgoliaException("Could not build the search response", e);
        }
        deliver(handler, content, error);
    }

    private int findPosition(String objectID) {
        for (int i = 0; i < records.size(); i++) {
            if (objectID.equals(records.get(i).optString("objectID", null)))
                return i;
        }
        return -1;
    }

    private static String[] splitWords(String text) {
        if (text == null || text.trim().isEmpty())
            return new String[0];
        return text.trim().toLowerCase(Locale.ROOT).split("\\s+");
    }

    private static boolean matchesAll(JSONObject record, String[] words) {
        if (words.length == 0)
            return true;
        StringBuilder text = new StringBuilder();
        collectText(record, text);
        String lower = text.toString().toLowerCase(Locale.ROOT);
        for (String word : words) {
            if (!lower.contains(word))
                return false;
        }
        return true;
    }

    private static void collectText(Object value, StringBuilder text) {
        if (value instanceof String) {
            text.append((String) value).append('\n');
        } else if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            Iterator<String> keys = object.keys();
            while (keys.hasNext())
                collectText(object.opt(keys.next()), text);
        } else if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            for (int i = 0; i < array.length(); i++)
                collectText(array.opt(i), text);
        }
    }

    /**
     * A copy of the record with only the given attributes and objectID, or all of them when no
     * attributes were set.
     */
    private static JSONObject retrieve(JSONObject record, String[] attributes) throws JSONException {
        JSONObject copy = new JSONObject(record.toString());
        if (attributes == null)
            return copy;
        JSONObject hit = new JSONObject();
        hit.put("objectID", copy.get("objectID"));
        for (String attribute : attributes) {
            if (copy.has(attribute))
                hit.put(attribute, copy.get(attribute));
        }
        return hit;
    }

    private void deliver(final CompletionHandler handler, final JSONObject content, final AlgoliaException error) {
        if (handler == null)
            return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                handler.requestCompleted(content, error);
            }
        });
    }
}
