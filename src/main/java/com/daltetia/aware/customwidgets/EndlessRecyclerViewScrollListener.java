package com.daltetia.aware.customwidgets;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page (onLoadMore) when the list is scrolled to within a few items of its end
 * while no load runs. The subclass marks a load as running with setLoading(true); setLoading(false)
 * ends it and calls hideLoadMore().
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 5;
    private static final int STARTING_PAGE_INDEX = 0;

    private final LinearLayoutManager mLayoutManager;
    private int currentPage = STARTING_PAGE_INDEX;
    private int previousTotalItemCount = 0;
    private boolean loading = false;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = mLayoutManager.getItemCount();
        if (totalItemCount < previousTotalItemCount) {
            // the list was emptied or replaced: start counting pages again
            currentPage = STARTING_PAGE_INDEX;
            previousTotalItemCount = totalItemCount;
        }
        if (totalItemCount > previousTotalItemCount) {
            // more items than last time: a further page has come in (the first items are page 0)
            if (previousTotalItemCount > 0) {
                currentPage++;
            }
            previousTotalItemCount = totalItemCount;
        }
        int lastVisibleItemPosition = mLayoutManager.findLastVisibleItemPosition();
        if (!loading && lastVisibleItemPosition + VISIBLE_THRESHOLD > totalItemCount) {
            onLoadMore(currentPage + 1, totalItemCount, view);
        }
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        if (!loading) {
            hideLoadMore();
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);

    public abstract void hideLoadMore();
}
