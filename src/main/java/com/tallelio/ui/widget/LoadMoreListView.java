/*
 * Each scroll event records whether the last item is visible. When scrolling stops in that
 * position, the list marks itself loading, shows the footer and calls loadMore. onLoadComplete
 * must be called once the page arrives; until then no further page is requested.
 */
package com.tallelio.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A list that asks its OnLoadMore for the next page when it is scrolled to the end and stopped.
 * A null listener turns paging off.
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnLoadMore {
        void loadMore();
    }

    public boolean isLoading;
    public View footer;
    private OnLoadMore loadMore;
    private int lastItem;
    private int totalItem;

    public LoadMoreListView(Context context) {
        this(context, null);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView text = new TextView(context);
        text.setText("加载中...");
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, 20, 0, 20);
        footer = text;
        footer.setVisibility(GONE);
        // The footer counts in totalItemCount even while GONE, so lastItem reaches totalItem only
        // when the footer's slot is on screen.
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    public void setLoadMoreListen(OnLoadMore loadMore) {
        this.loadMore = loadMore;
    }

    public OnLoadMore getLoadMoreListen() {
        return loadMore;
    }

    /**
     * The page asked for has arrived.
     */
    public void onLoadComplete() {
        isLoading = false;
        footer.setVisibility(GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // isLoading blocks a second request while a page is pending. Example: 10 items with rows 6
        // to 9 visible gives lastItem 10, equal to totalItem.
        if (loadMore != null && !isLoading && totalItem == lastItem && scrollState == SCROLL_STATE_IDLE) {
            isLoading = true;
            footer.setVisibility(VISIBLE);
            loadMore.loadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // This is the index one past the last visible item: a first item of 5 with 5 visible gives
        // 10.
        lastItem = firstVisibleItem + visibleItemCount;
        totalItem = totalItemCount;
    }
}
