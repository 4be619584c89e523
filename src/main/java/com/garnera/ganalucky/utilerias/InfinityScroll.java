package com.garnera.ganalucky.utilerias;

import android.widget.AbsListView;

/**
 * Asks for the next page when the list is scrolled to within visibleThreshold rows of its end.
 * Page startingPage + 1 is the one the screen loads itself; each later page is asked for once,
 * and only after the rows of the one before it have arrived.
 */
public abstract class InfinityScroll implements AbsListView.OnScrollListener {

    private int visibleThreshold;
    private int currentPage;
    private int previousTotalItemCount = 0;
    private boolean loading = true;

    public InfinityScroll(int visibleThreshold, int startingPage) {
        this.visibleThreshold = visibleThreshold;
        this.currentPage = startingPage;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            previousTotalItemCount = totalItemCount;
            currentPage++;
        }
        if (!loading && firstVisibleItem + visibleItemCount + visibleThreshold >= totalItemCount) {
            loading = onLoadMore(currentPage + 1, totalItemCount);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    /**
     * Returns true while the asked page is on its way.
     */
    public abstract boolean onLoadMore(int page, int totalItemsCount);
}
