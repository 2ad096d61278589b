/*
 * Builds the swipe menu shown behind each notification row. It adds one item: a red-orange
 * "Delete" button, 90 passed through MainNoficationFragment.dpToPx for its width, with a white
 * title of size 20.
 */
package com.tallelio.ui.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.tallelio.ui.widget.swipelistview.SwipeMenu;
import com.tallelio.ui.widget.swipelistview.SwipeMenuCreator;
import com.tallelio.ui.widget.swipelistview.SwipeMenuItem;

class MainNoficationDeleteMenuCreator implements SwipeMenuCreator {
    final MainNoficationFragment fragment;

    MainNoficationDeleteMenuCreator(MainNoficationFragment f) {
        this.fragment = f;
    }

    public void create(SwipeMenu menu) {
        SwipeMenuItem item = new SwipeMenuItem(fragment.getContext());
        item.setBackground(new ColorDrawable(Color.rgb(249, 63, 37)));
        item.setWidth(MainNoficationFragment.dpToPx(fragment, 90));
        item.setTitle("删除");
        item.setTitleColor(Color.WHITE);
        item.setTitleSize(20);
        // This is the only item, so it has index 0, which
        // MainNoficationDeleteMenuItemClickListener maps to deleting the row.
        menu.addMenuItem(item);
    }
}
