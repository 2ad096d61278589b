/*
 * Connects CallLessonActivity to its layout. bind finds six views by id in the given source, casts
 * each one to its field type, stores it on the target and wires the cancel button. unbind clears
 * the same six fields so the views are not held after the screen goes.
 */
package com.tallelio.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;

import org.kymjs.kjframe.widget.RoundImageView;

public class CallLessonActivity$$ViewBinder<T extends com.tallelio.ui.activity.CallLessonActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when an id is absent, and the quoted text
    // names the field in that failure message.
    view = finder.findRequiredView(source, R.id.img_avatar, "field 'imgAvatar'");
    target.imgAvatar = finder.castView(view, R.id.img_avatar, "field 'imgAvatar'");
    view = finder.findRequiredView(source, R.id.txt_name, "field 'txtName'");
    target.txtName = finder.castView(view, R.id.txt_name, "field 'txtName'");
    view = finder.findRequiredView(source, R.id.txt_time, "field 'txtTime'");
    target.txtTime = finder.castView(view, R.id.txt_time, "field 'txtTime'");
    view = finder.findRequiredView(source, R.id.btn_cancel, "field 'btnCancel' and method 'onCancel'");
    target.btnCancel = finder.castView(view, R.id.btn_cancel, "field 'btnCancel'");
    // Clicks go through a debouncing listener, so rapid repeat taps on the cancel button lead to
    // one onCancel call rather than several.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onCancel();
        }
      });
    view = finder.findRequiredView(source, R.id.txt_course_name, "field 'courseNameView'");
    target.courseNameView = finder.castView(view, R.id.txt_course_name, "field 'courseNameView'");
    view = finder.findRequiredView(source, R.id.img_wave, "field 'imgWave'");
    target.imgWave = finder.castView(view, R.id.img_wave, "field 'imgWave'");
  }

  @Override public void unbind(T target) {
    target.imgAvatar = null;
    target.txtName = null;
    target.txtTime = null;
    target.btnCancel = null;
    target.courseNameView = null;
    target.imgWave = null;
  }
}
