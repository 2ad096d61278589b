/*
 * A mutable list of menu items plus the row view type it was made for. The list view creates one
 * per row, sets the view type and lets the creator add items. The order of addMenuItem calls
 * becomes the order of the buttons and the index passed to click listeners.
 */
package com.tallelio.ui.widget.swipelistview;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons a swiped list row reveals, filled by a SwipeMenuCreator for each row's view type.
 */
public class SwipeMenu {
    private final Context context;
    private final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();
    private int viewType;

    public SwipeMenu(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }

    public void removeMenuItem(SwipeMenuItem item) {
        items.remove(item);
    }

    public List<SwipeMenuItem> getMenuItems() {
        return items;
    }

    public SwipeMenuItem getMenuItem(int index) {
        return items.get(index);
    }

    public int getViewType() {
        return viewType;
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }
}
