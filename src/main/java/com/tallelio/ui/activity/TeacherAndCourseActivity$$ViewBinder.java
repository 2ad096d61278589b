/*
 * Binds the activity's tier and viewPager fields to the views with ids tier and viewpager in the
 * source, failing with the quoted field description if either is missing; unbind sets both fields
 * back to null.
 */
package com.tallelio.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.tallelio.R;
import com.tallelio.ui.widget.NoScrollViewPager;

public class TeacherAndCourseActivity$$ViewBinder<T extends TeacherAndCourseActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tier, "field 'tier'");
    target.tier = view;
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
    // castView turns the found view into the NoScrollViewPager type of the field.
    target.viewPager = finder.castView(view, R.id.viewpager, "field 'viewPager'");
  }

  @Override public void unbind(T target) {
    target.tier = null;
    target.viewPager = null;
  }
}
