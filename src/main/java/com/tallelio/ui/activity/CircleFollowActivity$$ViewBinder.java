/*
 * Connects CircleFollowActivity to its layout: bind finds the swipe-refresh container, the paging
 * list and the error layout by id, casts them and stores them on the target. unbind sets those
 * three fields back to null. A missing id makes the required lookup fail rather than leave a field
 * null.
 */
package com.tallelio.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.tallelio.R;
import com.tallelio.ui.view.EmptyLayout;
import com.tallelio.ui.widget.LoadMoreListView;

public class CircleFollowActivity$$ViewBinder<T extends com.tallelio.ui.activity.CircleFollowActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipe_ly, "field 'swRefreshLayout'");
    target.swRefreshLayout = finder.castView(view, R.id.swipe_ly, "field 'swRefreshLayout'");
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.error_layout, "field 'mErrorLayout'");
    target.mErrorLayout = finder.castView(view, R.id.error_layout, "field 'mErrorLayout'");
  }

  @Override public void unbind(T target) {
    target.swRefreshLayout = null;
    target.listView = null;
    target.mErrorLayout = null;
  }
}
