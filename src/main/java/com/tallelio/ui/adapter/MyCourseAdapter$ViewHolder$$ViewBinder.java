/*
 * Fills the ten view fields of MyCourseAdapter.ViewHolder from a course row, and clears them
 * again. Each view is found by id as required and cast to its field's declared type, so a missing
 * id or a mismatched type fails during bind. unbind nulls the same ten fields.
 */
package com.tallelio.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tallelio.R;

public class MyCourseAdapter$ViewHolder$$ViewBinder<T extends MyCourseAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
    view = finder.findRequiredView(source, R.id.txt_name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.txt_name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.course_name, "field 'courseView'");
    target.courseView = finder.castView(view, R.id.course_name, "field 'courseView'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progressView'");
    target.progressView = finder.castView(view, R.id.progress, "field 'progressView'");
    view = finder.findRequiredView(source, R.id.txt_time, "field 'timeView'");
    target.timeView = finder.castView(view, R.id.txt_time, "field 'timeView'");
    view = finder.findRequiredView(source, R.id.complete_state, "field 'stateView'");
    target.stateView = finder.castView(view, R.id.complete_state, "field 'stateView'");
    // The three action views are bound into TextView fields. MyCourseAdapter attaches its click
    // listeners to these same views.
    view = finder.findRequiredView(source, R.id.btn_to_message, "field 'btnMessage'");
    target.btnMessage = finder.castView(view, R.id.btn_to_message, "field 'btnMessage'");
    view = finder.findRequiredView(source, R.id.btn_to_live, "field 'btnLive'");
    target.btnLive = finder.castView(view, R.id.btn_to_live, "field 'btnLive'");
    view = finder.findRequiredView(source, R.id.btn_to_playback, "field 'btnPlayback'");
    target.btnPlayback = finder.castView(view, R.id.btn_to_playback, "field 'btnPlayback'");
    view = finder.findRequiredView(source, R.id.course_type_ico, "field 'courseTypeIco'");
    target.courseTypeIco = finder.castView(view, R.id.course_type_ico, "field 'courseTypeIco'");
  }

  @Override public void unbind(T target) {
    target.imageView = null;
    target.nameView = null;
    target.courseView = null;
    target.progressView = null;
    target.timeView = null;
    target.stateView = null;
    target.btnMessage = null;
    target.btnLive = null;
    target.btnPlayback = null;
    target.courseTypeIco = null;
  }
}
