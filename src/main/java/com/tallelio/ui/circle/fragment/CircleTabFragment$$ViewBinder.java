/*
 * Looks up the list view and error layout in the source view by id and stores them in the
 * fragment's fields on bind; unbind sets both fields back to null.
 */
package com.tallelio.ui.circle.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.tallelio.R;

public class CircleTabFragment$$ViewBinder<T extends com.tallelio.ui.circle.fragment.CircleTabFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup fails, with the field description in its message, if the id is not in the
    // layout.
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.error_layout, "field 'mErrorLayout'");
    target.mErrorLayout = finder.castView(view, R.id.error_layout, "field 'mErrorLayout'");
  }

  @Override
  public void unbind(T target) {
    target.listView = null;
    target.mErrorLayout = null;
  }
}
