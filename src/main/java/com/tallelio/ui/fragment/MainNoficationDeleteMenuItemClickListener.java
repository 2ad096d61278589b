/*
 * Reacts to taps on a row's swipe menu by calling fragment.onDelete with the row's position. It
 * logs "delete" before doing so.
 */
package com.tallelio.ui.fragment;

import com.tallelio.ui.widget.swipelistview.SwipeMenu;
import com.tallelio.ui.widget.swipelistview.SwipeMenuListView;
import com.tallelio.util.TLog;

class MainNoficationDeleteMenuItemClickListener implements SwipeMenuListView.OnMenuItemClickListener {
    final MainNoficationFragment fragment;

    MainNoficationDeleteMenuItemClickListener(MainNoficationFragment f) {
        this.fragment = f;
    }

    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // Only index 0 exists, because MainNoficationDeleteMenuCreator adds a single item; any
        // other index does nothing.
        switch (index) {
            case 0:
                TLog.log("delete");
                fragment.onDelete(position);
                break;
        }
        return false;
    }
}
