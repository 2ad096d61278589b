/*
 * Holds the page currently shown under the header; the caller sets it whenever the page changes.
 * isTop reads that page's scrolling view fresh on each call. A page with no view, or with a view
 * of another kind, counts as being at the top, so the header may always come back over it.
 */
package com.tallelio.ui.widget.scrollablelayout;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ScrollView;

/**
 * Links the scrollable header of the home tab to the page shown under it: the header scrolls away
 * first, and it comes back only once the page's own list is at its top.
 */
public class ScrollableHelper {

    /**
     * A page under the header: its scrolling view and its pull to refresh.
     */
    public interface ScrollableContainer {
        View getScrollableView();

        void pullToRefresh();

        void refreshComplete();
    }

    private ScrollableContainer container;

    public void setCurrentScrollableContainer(ScrollableContainer container) {
        this.container = container;
    }

    public ScrollableContainer getCurrentScrollableContainer() {
        return container;
    }

    /**
     * Whether the current page's list shows its first row at the top.
     */
    public boolean isTop() {
        View view = container == null ? null : container.getScrollableView();
        if (view == null) {
            return true;
        }
        if (view instanceof AbsListView || view instanceof ScrollView || view instanceof RecyclerView) {
            // canScrollVertically(-1) is false once the view cannot move further up, that is, when
            // its first row is fully shown.
            return !view.canScrollVertically(-1);
        }
        return true;
    }
}
