/*
 * Stand-in for com.algolia.search.saas.Query of the Algolia Android client.
 * This is a stand-in: it carries the search words and the paging and attribute settings that
 * the in-process stand-in Index reads.
 */
package com.algolia.search.saas;

public class Query {

    private final String query;
    private String[] attributesToRetrieve;
    private int hitsPerPage = 20;
    private int page = 0;

    public Query(String query) {
        this.query = query;
    }

    public Query setAttributesToRetrieve(String... attributes) {
        this.attributesToRetrieve = attributes;
        return this;
    }

    public Query setHitsPerPage(int hitsPerPage) {
        this.hitsPerPage = hitsPerPage;
        return this;
    }

    public Query setPage(int page) {
        this.page = page;
        return this;
    }

    String getQuery() {
        return query;
    }

    String[] getAttributesToRetrieve() {
        return attributesToRetrieve;
    }

    int getHitsPerPage() {
        return hitsPerPage;
    }

    int getPage() {
        return page;
    }
}
