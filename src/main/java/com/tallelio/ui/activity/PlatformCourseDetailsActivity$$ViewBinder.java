/*
 * Binds the activity's swipe-refresh layout and load-more list to their layout views by id and
 * casts each one. findRequiredView fails if either id is missing.
 */
package com.tallelio.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.tallelio.R;
import com.tallelio.ui.widget.LoadMoreListView;

public class PlatformCourseDetailsActivity$$ViewBinder<T extends com.tallelio.ui.activity.PlatformCourseDetailsActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipe_ly, "field 'swip'");
    target.swip = finder.castView(view, R.id.swipe_ly, "field 'swip'");
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
  }

  /**
   * Nulls both fields so the activity holds no view references after unbinding.
   */
  @Override public void unbind(T target) {
    target.swip = null;
    target.listView = null;
  }
}
