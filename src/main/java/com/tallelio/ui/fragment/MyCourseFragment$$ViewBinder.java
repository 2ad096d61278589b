/*
 * Connects the three views of the fragment's layout to the fields MyCourseFragment reads and
 * releases them again. bind looks up each id in source, stops with the quoted field name if the
 * view is missing, and casts it to the field's type. unbind nulls the same fields, so they are
 * usable only between the two calls.
 */
package com.tallelio.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.tallelio.R;
import com.tallelio.ui.view.EmptyLayout;
import com.tallelio.ui.widget.LoadMoreListView;

public class MyCourseFragment$$ViewBinder<T extends MyCourseFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipe_ly, "field 'swRefreshLayout'");
    target.swRefreshLayout = finder.<SwipeRefreshLayout>castView(view, R.id.swipe_ly, "field 'swRefreshLayout'");
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.<LoadMoreListView>castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.error_layout, "field 'mErrorLayout'");
    target.mErrorLayout = finder.<EmptyLayout>castView(view, R.id.error_layout, "field 'mErrorLayout'");
  }

  /**
   * Nulls the same three fields that bind set, so the fragment holds no views after its layout is
   * gone.
   */
  @Override public void unbind(T target) {
    target.swRefreshLayout = null;
    target.listView = null;
    target.mErrorLayout = null;
  }
}
