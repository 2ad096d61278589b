/*
 * Fills the three fields of a TeacherLiveCourseListAdapter.ViewHolder from a row view through
 * ButterKnife. bind finds each required id inside source and casts the view to the field type, and
 * unbind sets the fields back to null.
 */
package com.tallelio.ui.home.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tallelio.R;

public class TeacherLiveCourseListAdapter$ViewHolder$$ViewBinder<T extends TeacherLiveCourseListAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.txt_course_title, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.txt_course_title, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.enrollment_count, "field 'countView'");
    target.countView = finder.castView(view, R.id.enrollment_count, "field 'countView'");
  }

  /**
   * After this, the holder's fields are null until bind runs again.
   */
  @Override public void unbind(T target) {
    target.imageView = null;
    target.nameView = null;
    target.countView = null;
  }
}
