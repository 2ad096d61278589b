/*
 * Connects the nine view fields of the course fragment to views in a layout source, and clears
 * them again. bind looks up each id with findRequiredView, casts the result to the field's type
 * with castView, and assigns it; unbind sets the same nine fields back to null. The fragment can
 * use these fields only between a bind and the next unbind.
 */
package com.tallelio.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tallelio.R;
import com.tallelio.ui.view.EmptyLayout;
import com.tallelio.ui.widget.LoadMoreListView;

public class TeacherCourseFragment$$ViewBinder<T extends com.tallelio.ui.fragment.TeacherCourseFragment> implements butterknife.ButterKnife.ViewBinder<T> {
  /**
   * Each id is looked up as required. The quoted field name goes into the library's error text
   * when the view is absent or of the wrong type, so a layout missing any of these ids fails here
   * rather than later.
   */
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.textView1, "field 'defaultTextView'");
    target.defaultTextView = finder.castView(view, R.id.textView1, "field 'defaultTextView'");
    view = finder.findRequiredView(source, R.id.textView2, "field 'priceTextView'");
    target.priceTextView = finder.castView(view, R.id.textView2, "field 'priceTextView'");
    view = finder.findRequiredView(source, R.id.textView3, "field 'genderTextView'");
    target.genderTextView = finder.castView(view, R.id.textView3, "field 'genderTextView'");
    view = finder.findRequiredView(source, R.id.one_image, "field 'oneImage'");
    target.oneImage = finder.castView(view, R.id.one_image, "field 'oneImage'");
    view = finder.findRequiredView(source, R.id.two_image, "field 'twoImage'");
    target.twoImage = finder.castView(view, R.id.two_image, "field 'twoImage'");
    view = finder.findRequiredView(source, R.id.three_image, "field 'threeImage'");
    target.threeImage = finder.castView(view, R.id.three_image, "field 'threeImage'");
    view = finder.findRequiredView(source, R.id.swipe_ly, "field 'swip'");
    target.swip = finder.castView(view, R.id.swipe_ly, "field 'swip'");
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.error_layout, "field 'mErrorLayout'");
    target.mErrorLayout = finder.castView(view, R.id.error_layout, "field 'mErrorLayout'");
  }

  /**
   * Clears every field that bind set, so code running after the view is gone sees null instead of
   * a stale view.
   */
  @Override public void unbind(T target) {
    target.defaultTextView = null;
    target.priceTextView = null;
    target.genderTextView = null;
    target.oneImage = null;
    target.twoImage = null;
    target.threeImage = null;
    target.swip = null;
    target.listView = null;
    target.mErrorLayout = null;
  }
}
