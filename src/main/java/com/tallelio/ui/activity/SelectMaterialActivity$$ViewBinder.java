/*
 * Looks up the list view, the swipe-refresh container and the error view by id in the given source
 * and stores them on the SelectMaterialActivity target, failing if any id is absent. unbind nulls
 * all three fields so the activity stops referencing the views.
 */
package com.tallelio.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.tallelio.R;

public class SelectMaterialActivity$$ViewBinder<T extends SelectMaterialActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.SwipeRefreshLayout, "field 'swip'");
    target.swip = finder.castView(view, R.id.SwipeRefreshLayout, "field 'swip'");
    view = finder.findRequiredView(source, R.id.error_layout, "field 'mErrorLayout'");
    target.mErrorLayout = finder.castView(view, R.id.error_layout, "field 'mErrorLayout'");
  }

  @Override public void unbind(T target) {
    target.listView = null;
    target.swip = null;
    target.mErrorLayout = null;
  }
}
