/*
 * Butter Knife binder that looks up the two tappable layouts and the unread marker by id, casts
 * the layouts and keeps the marker as a plain View, and clears all three fields on unbind.
 */
package com.tallelio.ui.activity;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.tallelio.R;

public class OneToOneActivity$$ViewBinder<T extends OneToOneActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.layout_one, "field 'layout_one'");
    target.layout_one = (RelativeLayout) finder.castView(view, R.id.layout_one, "field 'layout_one'");
    view = finder.findRequiredView(source, R.id.layout_two, "field 'layout_two'");
    target.layout_two = (RelativeLayout) finder.castView(view, R.id.layout_two, "field 'layout_two'");
    view = finder.findRequiredView(source, R.id.txt_record_unread, "field 'txt_record_unread'");
    // No cast is needed here: the field is typed View, so any view type works for this id.
    target.txt_record_unread = view;
  }

  @Override public void unbind(T target) {
    target.layout_one = null;
    target.layout_two = null;
    target.txt_record_unread = null;
  }
}
