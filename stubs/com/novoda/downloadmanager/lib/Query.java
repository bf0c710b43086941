// Stand-in for the novoda download manager's Query (com.novoda.downloadmanager.lib): which rows DownloadManager.query
// returns and in what order.
package com.novoda.downloadmanager.lib;

public class Query {

    long[] mIds;
    boolean mOrderByLiveness;

    public Query setFilterById(long... ids) {
        mIds = ids;
        return this;
    }

    /** Running downloads first, then queued, paused, failed and finished ones. */
    public Query orderByLiveness() {
        mOrderByLiveness = true;
        return this;
    }
}
