/*
 * Connects TeacherSearchActivity's six view fields to their views: bind looks each id up in the
 * given source, fails with a message naming the field when the id is absent, and casts the view to
 * the field's type, while unbind clears the same six fields so the views can be released.
 */
package com.tallelio.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.tallelio.R;

public class TeacherSearchActivity$$ViewBinder<T extends com.tallelio.ui.activity.TeacherSearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ly_tags, "field 'tagsWrap'");
    // tagsWrap is declared as a plain View, so it is assigned without a cast.
    target.tagsWrap = view;
    view = finder.findRequiredView(source, R.id.swipe_ly, "field 'swip'");
    target.swip = finder.castView(view, R.id.swipe_ly, "field 'swip'");
    view = finder.findRequiredView(source, R.id.fy_tags, "field 'viewTags'");
    target.viewTags = finder.castView(view, R.id.fy_tags, "field 'viewTags'");
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.error_layout, "field 'mErrorLayout'");
    target.mErrorLayout = finder.castView(view, R.id.error_layout, "field 'mErrorLayout'");
    view = finder.findRequiredView(source, R.id.filter_edittext, "field 'filterEdit'");
    target.filterEdit = finder.castView(view, R.id.filter_edittext, "field 'filterEdit'");
  }

  /**
   * Must mirror bind: any field added there needs a matching null here.
   */
  @Override public void unbind(T target) {
    target.tagsWrap = null;
    target.swip = null;
    target.viewTags = null;
    target.listView = null;
    target.mErrorLayout = null;
    target.filterEdit = null;
  }
}
