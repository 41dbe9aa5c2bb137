/*
 * Stand-in for com.algolia.search.saas.Client of the Algolia Android client.
 * This is a stand-in: the hosted search service cannot be reached, so every Client hands out
 * in-process indexes. The same index name gives the same Index for every Client, whatever the
 * application id and key.
 */
package com.algolia.search.saas;

import java.util.HashMap;
import java.util.Map;

public class Client {

    private static final Map<String, Index> indexes = new HashMap<>();
    static volatile boolean reachable = true;

    /**
     * The application id and key are not checked: there is no service to present them to.
     */
    public Client(String applicationID, String apiKey) {
    }

    /** While false, every search fails, as it does when the service can't be reached. */
    public static void setReachable(boolean isReachable) {
        reachable = isReachable;
    }

    public Index getIndex(String indexName) {
        synchronized (indexes) {
            Index index = indexes.get(indexName);
            if (index == null) {
                index = new Index();
                indexes.put(indexName, index);
            }
            return index;
        }
    }
}
