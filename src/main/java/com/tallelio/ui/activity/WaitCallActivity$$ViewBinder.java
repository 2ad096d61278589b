/*
 * Binds WaitCallActivity's views once its layout exists: bind finds each required view by id in
 * the source, casts it to the field's type and stores it on the target, then routes cancel-button
 * clicks to onCancel, while unbind clears the stored view references.
 */
package com.tallelio.ui.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;

public class WaitCallActivity$$ViewBinder<T extends WaitCallActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field in the error that findRequiredView raises when the id
    // is missing from the layout.
    view = finder.findRequiredView(source, R.id.img_avatar, "field 'avatarView'");
    target.avatarView = finder.castView(view, R.id.img_avatar, "field 'avatarView'");
    view = finder.findRequiredView(source, R.id.number_textview, "field 'numberView'");
    target.numberView = finder.castView(view, R.id.number_textview, "field 'numberView'");
    view = finder.findRequiredView(source, R.id.time_textview, "field 'timeView'");
    target.timeView = finder.castView(view, R.id.time_textview, "field 'timeView'");
    view = finder.findRequiredView(source, R.id.mWave1, "field 'mWave1'");
    // mWave1 is declared as a plain View, so it is stored without a cast.
    target.mWave1 = view;
    view = finder.findRequiredView(source, R.id.btn_call_cancel, "method 'onCancel'");
    // The debouncing listener filters rapid repeated taps, so a quick double tap on cancel calls
    // onCancel once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onCancel();
      }
    });
  }

  @Override public void unbind(T target) {
    target.avatarView = null;
    target.numberView = null;
    target.timeView = null;
    target.mWave1 = null;
  }
}
