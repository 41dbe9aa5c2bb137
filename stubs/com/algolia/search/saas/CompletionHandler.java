/*
 * Stand-in for com.algolia.search.saas.CompletionHandler of the Algolia Android client.
 * This is a stand-in: the hosted search service cannot be reached, and the stand-in Index
 * answers from an in-process store.
 */
package com.algolia.search.saas;

import org.json.JSONObject;

public interface CompletionHandler {

    /**
     * Called on the main thread with the response content, or with a null content and the error.
     */
    void requestCompleted(JSONObject content, AlgoliaException error);
}
