/*
 * Binds the answer screen's views and buttons to a VoIPAnswerActivity. bind looks up four required
 * views by id and casts them into the activity's fields, then attaches click listeners that send
 * the cancel and answer buttons to onCancel and onAnswer. unbind clears only the four view fields
 * and leaves the listeners on the views.
 */
package com.yuntongxun;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;

import org.kymjs.kjframe.widget.RoundImageView;

public class VoIPAnswerActivity$$ViewBinder<T extends VoIPAnswerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the inflated layout has no view with
    // this id, so each id used here must exist in the layout.
    view = finder.findRequiredView(source, R.id.img_avatar, "field 'imgAvatar'");
    target.imgAvatar = finder.castView(view, R.id.img_avatar, "field 'imgAvatar'");
    view = finder.findRequiredView(source, R.id.txt_name, "field 'txtName'");
    target.txtName = finder.castView(view, R.id.txt_name, "field 'txtName'");
    view = finder.findRequiredView(source, R.id.txt_time, "field 'txtTime'");
    target.txtTime = finder.castView(view, R.id.txt_time, "field 'txtTime'");
    view = finder.findRequiredView(source, R.id.img_wave, "field 'imgWave'");
    target.imgWave = finder.castView(view, R.id.img_wave, "field 'imgWave'");
    view = finder.findRequiredView(source, R.id.btn_cancel, "method 'onCancel'");
    // DebouncingOnClickListener ignores rapid repeat clicks, so a double tap does not reject the
    // call twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancel();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_answer, "method 'onAnswer'");
    // The same debouncing applies here, so a double tap on answer reaches onAnswer once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onAnswer();
      }
    });
  }

  @Override public void unbind(T target) {
    target.imgAvatar = null;
    target.txtName = null;
    target.txtTime = null;
    target.imgWave = null;
  }
}
