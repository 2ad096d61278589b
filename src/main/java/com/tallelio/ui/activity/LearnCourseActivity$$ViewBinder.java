/*
 * Wires the learn-course screen's views through ButterKnife: bind finds the view pager and the
 * shadow overlay in the source and stores them on the activity, and unbind sets both fields back
 * to null.
 */
package com.tallelio.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.tallelio.R;
import com.tallelio.ui.widget.NoScrollViewPager;

public class LearnCourseActivity$$ViewBinder<T extends LearnCourseActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is absent from the layout, so bind never leaves these
    // fields unset.
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
    target.viewPager = finder.<NoScrollViewPager>castView(view, R.id.viewpager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.shadowView, "field 'shadowView'");
    target.shadowView = view;
  }

  @Override public void unbind(T target) {
    target.viewPager = null;
    target.shadowView = null;
  }
}
