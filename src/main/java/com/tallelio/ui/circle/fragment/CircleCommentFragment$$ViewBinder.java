/*
 * Copies three views from the inflated layout into CircleCommentFragment's fields, and clears them
 * again on unbind.
 */
package com.tallelio.ui.circle.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.tallelio.R;

public class CircleCommentFragment$$ViewBinder<T extends com.tallelio.ui.circle.fragment.CircleCommentFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each required lookup fails, naming the quoted field, if its id is missing, so the layout
    // must contain all three views.
    view = finder.findRequiredView(source, R.id.swipe_ly, "field 'swip'");
    target.swip = finder.castView(view, R.id.swipe_ly, "field 'swip'");
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.error_layout, "field 'mErrorLayout'");
    target.mErrorLayout = finder.castView(view, R.id.error_layout, "field 'mErrorLayout'");
  }

  @Override
  public void unbind(T target) {
    // Nulling the fields lets the fragment's checks on swip notice that its views are gone.
    target.swip = null;
    target.listView = null;
    target.mErrorLayout = null;
  }
}
