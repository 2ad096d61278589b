/*
 * Binds the outgoing-call screen's views and its single cancel button to a VoIPCallActivity. bind
 * looks up four required views by id and assigns them to the activity's fields, then routes button
 * clicks to onCancel. unbind clears the four view fields only.
 */
package com.yuntongxun;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;

import org.kymjs.kjframe.widget.RoundImageView;

public class VoIPCallActivity$$ViewBinder<T extends VoIPCallActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each required lookup fails with the quoted description if the layout lacks the id.
    view = finder.findRequiredView(source, R.id.img_avatar, "field 'imgAvatar'");
    target.imgAvatar = finder.castView(view, R.id.img_avatar, "field 'imgAvatar'");
    view = finder.findRequiredView(source, R.id.txt_name, "field 'txtName'");
    target.txtName = finder.castView(view, R.id.txt_name, "field 'txtName'");
    view = finder.findRequiredView(source, R.id.txt_time, "field 'txtTime'");
    target.txtTime = finder.castView(view, R.id.txt_time, "field 'txtTime'");
    view = finder.findRequiredView(source, R.id.img_wave, "field 'imgWave'");
    target.imgWave = finder.castView(view, R.id.img_wave, "field 'imgWave'");
    view = finder.findRequiredView(source, R.id.btn_cancel, "method 'onCancel'");
    // Debounced, so a quick double tap calls onCancel only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancel();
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
