/*
 * Callback interface whose single method receives a SwipeMenu to act on.
 */
package com.tallelio.ui.widget.swipelistview;

public interface SwipeMenuCreator {

    public void create(SwipeMenu menu);
}
