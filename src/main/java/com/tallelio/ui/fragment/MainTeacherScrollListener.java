/*
 * Hides the teacher fragment's match button while the list is moving and shows it again when
 * scrolling stops. Both dragging and flinging hide the button, so it returns only on the idle
 * state.
 */
package com.tallelio.ui.fragment;

import android.view.View;
import android.widget.AbsListView;

import com.tallelio.util.TLog;

class MainTeacherScrollListener implements AbsListView.OnScrollListener {
    final MainTeacherFragment fragment;

    MainTeacherScrollListener(MainTeacherFragment f) {
        this.fragment = f;
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            // Idle is the only state that shows the button again, so after a fling the button
            // stays hidden until the list fully stops.
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                TLog.log("SCROLL_STATE_IDLE");
                fragment.btnMatch.setVisibility(View.VISIBLE);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                TLog.log("SCROLL_STATE_TOUCH_SCROLL");
                fragment.btnMatch.setVisibility(View.GONE);
                break;
            // A fling follows a touch scroll, so the button is usually already hidden; setting
            // GONE again does no harm.
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                fragment.btnMatch.setVisibility(View.GONE);
                TLog.log("SCROLL_STATE_FLING");
                break;
        }
    }

    /**
     * This is empty: per-frame scroll positions do not matter, only changes of scroll state.
     */
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }
}
