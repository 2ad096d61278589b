/*
 * Finds the swipe layout, list and error layout of a CourseFragment by id in the source, casts
 * each to its field's type and assigns it. unbind sets the same three fields back to null, which
 * is what the fragment's null checks on swip and mErrorLayout test for. findRequiredView fails,
 * naming the field, when an id is absent.
 */
package com.tallelio.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.tallelio.R;

public class CourseFragment$$ViewBinder<T extends CourseFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipe_ly, "field 'swip'");
    target.swip = finder.castView(view, R.id.swipe_ly, "field 'swip'");
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.error_layout, "field 'mErrorLayout'");
    target.mErrorLayout = finder.castView(view, R.id.error_layout, "field 'mErrorLayout'");
  }

  @Override public void unbind(T target) {
    target.swip = null;
    target.listView = null;
    target.mErrorLayout = null;
  }
}
