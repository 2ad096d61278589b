/*
 * Connects the incoming-lesson screen's layout to an AnswerLessonActivity. bind looks up each
 * required view by id and casts it into the matching field. It also gives the cancel and answer
 * buttons click listeners that call onCancel and onAnswer. unbind nulls all seven view fields.
 */
package com.tallelio.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;

// Generated code from Butter Knife. Do not modify!
public class AnswerLessonActivity$$ViewBinder<T extends AnswerLessonActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img_avatar, "field 'imgAvatar'");
    target.imgAvatar = finder.castView(view, R.id.img_avatar, "field 'imgAvatar'");
    view = finder.findRequiredView(source, R.id.txt_name, "field 'txtName'");
    target.txtName = finder.castView(view, R.id.txt_name, "field 'txtName'");
    view = finder.findRequiredView(source, R.id.txt_time, "field 'txtTime'");
    target.txtTime = finder.castView(view, R.id.txt_time, "field 'txtTime'");
    // The cancel button is both stored and clicked, so a single lookup serves both uses, and the
    // description names both for the error raised if the view is absent.
    view = finder.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'onCancel'");
    target.btnCancel = finder.castView(view, R.id.btn_cancel, "field 'btnCancel'");
    // DebouncingOnClickListener ignores further clicks that arrive before the first one has been
    // handled, so a quick double tap runs onCancel once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancel();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_answer, "field 'btnAnswer' and method 'onAnswer'");
    target.btnAnswer = finder.castView(view, R.id.btn_answer, "field 'btnAnswer'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAnswer();
      }
    });
    view = finder.findRequiredView(source, R.id.img_wave, "field 'imgWave'");
    target.imgWave = finder.castView(view, R.id.img_wave, "field 'imgWave'");
    view = finder.findRequiredView(source, R.id.txt_course_name, "field 'courseNameView'");
    target.courseNameView = finder.castView(view, R.id.txt_course_name, "field 'courseNameView'");
  }

  /**
   * The click listeners set in bind stay on the views; only the field references are cleared.
   */
  @Override public void unbind(T target) {
    target.imgAvatar = null;
    target.txtName = null;
    target.txtTime = null;
    target.btnCancel = null;
    target.btnAnswer = null;
    target.imgWave = null;
    target.courseNameView = null;
  }
}
