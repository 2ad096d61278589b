/*
 * Fills SelectCourseActivity's tag container and error view from the given source, failing if
 * either id is missing. unbind clears both fields so the activity keeps no view references
 * afterward.
 */
package com.tallelio.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.tallelio.R;

public class SelectCourseActivity$$ViewBinder<T extends SelectCourseActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fy_tags_three, "field 'tagLayout'");
    target.tagLayout = finder.castView(view, R.id.fy_tags_three, "field 'tagLayout'");
    view = finder.findRequiredView(source, R.id.error_layout, "field 'mErrorLayout'");
    target.mErrorLayout = finder.castView(view, R.id.error_layout, "field 'mErrorLayout'");
  }

  @Override public void unbind(T target) {
    target.tagLayout = null;
    target.mErrorLayout = null;
  }
}
