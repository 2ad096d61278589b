/*
 * Wires each view of one live-list row into the matching field of LiveAdapter.ViewHolder, and
 * clears those fields again. bind looks up each of the seven views by its id in the source and
 * casts it to the field's type. A row layout that lacks any of these ids therefore fails during
 * bind, not later in getView. unbind nulls the same seven fields so the holder no longer holds the
 * row's views.
 */
package com.tallelio.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tallelio.R;

public class LiveAdapter$ViewHolder$$ViewBinder<T extends LiveAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * The last argument of each call names the field, for the error raised when its view is missing
   * or has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_bg, "field 'bgView'");
    target.bgView = finder.castView(view, R.id.img_bg, "field 'bgView'");
    view = finder.findRequiredView(source, R.id.img_avatar, "field 'headView'");
    target.headView = finder.castView(view, R.id.img_avatar, "field 'headView'");
    view = finder.findRequiredView(source, R.id.txt_course_name, "field 'courseNameView'");
    target.courseNameView = finder.castView(view, R.id.txt_course_name, "field 'courseNameView'");
    view = finder.findRequiredView(source, R.id.txt_course_fee, "field 'courseFeeView'");
    target.courseFeeView = finder.castView(view, R.id.txt_course_fee, "field 'courseFeeView'");
    view = finder.findRequiredView(source, R.id.txt_name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.txt_name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.txt_state, "field 'txtStateView'");
    target.txtStateView = finder.castView(view, R.id.txt_state, "field 'txtStateView'");
    view = finder.findRequiredView(source, R.id.txt_enrollment_state, "field 'enrollmentView'");
    target.enrollmentView = finder.castView(view, R.id.txt_enrollment_state, "field 'enrollmentView'");
  }

  @Override public void unbind(T target) {
    target.bgView = null;
    target.headView = null;
    target.courseNameView = null;
    target.courseFeeView = null;
    target.nameView = null;
    target.txtStateView = null;
    target.enrollmentView = null;
  }
}
