/*
 * Watches a RecyclerView that uses a LinearLayoutManager and calls onLoadMore with an increasing
 * page number when scrolling nears the end of the list. The loading flag starts true and clears
 * only after the item count grows by more than one past the last recorded total, so only one page
 * request is outstanding at a time.
 */
package com.elvario.utils;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener{
    public  static String TAG = "EndlessScrollListener";
    private LinearLayoutManager mLinearLayoutManager;

    /**
     * Holds the item count at which the last load was seen to finish; because of the +1 in the
     * check, a single added row does not end the loading state.
     */
    private int previousTotal = 0;

    private boolean loading = true;

    private int visibleThreshold = 1;
    int firstVisibleItem, visibleItemCount, totalItemCount;

    private int current_page = 0;

    public EndlessScrollListener(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        visibleItemCount = recyclerView.getChildCount();
        totalItemCount = mLinearLayoutManager.getItemCount();
        // This is -1 (NO_POSITION) while no item is visible.
        firstVisibleItem = mLinearLayoutManager.findFirstVisibleItemPosition();

        if (loading) {
            if (totalItemCount > previousTotal+1) {
                loading = false;
                previousTotal = totalItemCount;
            }
        }
        // Example: with 20 items, 5 visible and the first visible at 14, 15 <= 15 holds and the
        // next page is requested.
        if (!loading && (totalItemCount - visibleItemCount)
                <= (firstVisibleItem + visibleThreshold)) {
            // The first request receives page 1.
            current_page++;

            onLoadMore(current_page,visibleItemCount);

            loading = true;
        }

    }

    public abstract void onLoadMore(int current_page, int visibleItemCount);
}
