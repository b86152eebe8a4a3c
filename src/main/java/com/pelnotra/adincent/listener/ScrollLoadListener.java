/*
 * Calls onLoadMore when a scroll settles with the last item fully visible and the latest scroll
 * step moved toward the end of the list.
 */
package com.pelnotra.adincent.listener;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * 上拉加载更多
 */
public abstract class ScrollLoadListener extends RecyclerView.OnScrollListener {
    private boolean scrolledDown = false;

    public abstract void onLoadMore();

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // The RecyclerView must use a LinearLayoutManager or a subclass of it; otherwise this cast
        // throws.
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (newState == RecyclerView.SCROLL_STATE_IDLE && linearLayoutManager.findLastCompletelyVisibleItemPosition() == linearLayoutManager.getItemCount() - 1 && scrolledDown) {
            onLoadMore();
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Only the last onScrolled delta counts: a final upward step of -2 clears the flag even
        // after a long downward scroll.
        scrolledDown = dy > 0;
    }
}
