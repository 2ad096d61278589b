/*
 * Wires the three view fields of a CourseFragment to views found by id in the given source, and
 * clears them again. bind looks up each id as a required view and casts it to the field's type.
 * unbind sets all three fields back to null so the fragment stops holding its views.
 */
package com.tallelio.v17.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.tallelio.R;

public class CourseFragment$$ViewBinder<T extends com.tallelio.v17.ui.fragment.CourseFragment> implements ButterKnife.ViewBinder<T> {
  @Override 
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted field name is only the label used in the error raised when the id is missing from
    // the layout.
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
