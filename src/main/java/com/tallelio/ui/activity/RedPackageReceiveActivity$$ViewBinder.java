/*
 * Wires the red-package receive screen to its layout. bind looks up three display views and stores
 * them in the activity's fields, then attaches click listeners to three buttons that call back
 * into the activity. unbind clears only the stored fields; the listeners stay attached to the
 * views.
 */
package com.tallelio.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;

public class RedPackageReceiveActivity$$ViewBinder<T extends com.tallelio.ui.activity.RedPackageReceiveActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws, naming the given field description, if the id is absent from the
    // layout, so every id here must exist in it.
    view = finder.findRequiredView(source, R.id.img_avatar, "field 'avatarView'");
    target.avatarView = finder.castView(view, R.id.img_avatar, "field 'avatarView'");
    view = finder.findRequiredView(source, R.id.txt_name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.txt_name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.txt_fee, "field 'feeView'");
    target.feeView = finder.castView(view, R.id.txt_fee, "field 'feeView'");
    view = finder.findRequiredView(source, R.id.btn_back, "method 'onBack'");
    // DebouncingOnClickListener drops a click that arrives while an earlier one is still being
    // handled, so a double tap runs onBack once.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onBack();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_share, "method 'onShare'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onShare();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_view, "method 'onView'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onView();
      }
    });
  }

  @Override public void unbind(T target) {
    target.avatarView = null;
    target.nameView = null;
    target.feeView = null;
  }
}
