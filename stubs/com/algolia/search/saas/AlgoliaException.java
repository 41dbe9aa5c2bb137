/*
 * Stand-in for com.algolia.search.saas.AlgoliaException of the Algolia Android client.
 * This is a stand-in: it is the error the in-process stand-in Index hands to a CompletionHandler.
 */
package com.algolia.search.saas;

public class AlgoliaException extends Exception {

    public AlgoliaException(String message, Throwable cause) {
        super(message, cause);
    }
}
