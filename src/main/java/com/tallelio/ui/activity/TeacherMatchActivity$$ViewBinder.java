/*
 * Connects TeacherMatchActivity's view fields to the views in its layout, and sends clicks on the
 * match button to onMatch. bind looks up each required view by id in source, casts it to the
 * field's type and stores it on target. unbind clears the same six fields, so the activity holds
 * no view references afterwards.
 */
package com.tallelio.ui.activity;

import android.view.View;
import android.widget.ToggleButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;

public class TeacherMatchActivity$$ViewBinder<T extends TeacherMatchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_match, "field 'btnMatch' and method 'onMatch'");
    target.btnMatch = finder.castView(view, R.id.btn_match, "field 'btnMatch'");
    // A debouncing listener stops rapid repeated taps on the match button from reaching onMatch
    // several times at once. The clicked view is cast to ToggleButton because onMatch takes that
    // type.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onMatch(finder.<ToggleButton>castParam(p0, "doClick", 0, "onMatch", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.txt_time, "field 'tvTime'");
    target.tvTime = finder.castView(view, R.id.txt_time, "field 'tvTime'");
    view = finder.findRequiredView(source, R.id.img_avatar, "field 'ivAvatar'");
    target.ivAvatar = finder.castView(view, R.id.img_avatar, "field 'ivAvatar'");
    view = finder.findRequiredView(source, R.id.txt_info, "field 'tvInfo1'");
    target.tvInfo1 = finder.castView(view, R.id.txt_info, "field 'tvInfo1'");
    view = finder.findRequiredView(source, R.id.txt_info2, "field 'tvInfo2'");
    target.tvInfo2 = finder.castView(view, R.id.txt_info2, "field 'tvInfo2'");
    view = finder.findRequiredView(source, R.id.img_wave, "field 'imgWave'");
    target.imgWave = finder.castView(view, R.id.img_wave, "field 'imgWave'");
  }

  @Override public void unbind(T target) {
    target.btnMatch = null;
    target.tvTime = null;
    target.ivAvatar = null;
    target.tvInfo1 = null;
    target.tvInfo2 = null;
    target.imgWave = null;
  }
}
