/*
 * Connects a WXCashActivity to its layout by looking up each view by id in the source, storing it
 * in the matching field, and attaching click handlers that call onCash and onBind. The call to
 * unbind clears only the four view fields and leaves the click listeners attached to the views.
 */
package com.tallelio.ui.activity;

import android.view.View;

import com.tallelio.R;

public class WXCashActivity$$ViewBinder<T extends com.tallelio.ui.activity.WXCashActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The findRequiredView call throws if the id is absent from the layout, and the description
    // string names the field in that error.
    view = finder.findRequiredView(source, R.id.ed_name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.ed_name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.ed_fee, "field 'feeView'");
    target.feeView = finder.castView(view, R.id.ed_fee, "field 'feeView'");
    view = finder.findRequiredView(source, R.id.txt_bind, "field 'bindView'");
    target.bindView = finder.castView(view, R.id.txt_bind, "field 'bindView'");
    view = finder.findRequiredView(source, R.id.ly_mode, "field 'modeView'");
    // The modeView field is typed as a plain View, so it is stored without a cast.
    target.modeView = view;
    view = finder.findRequiredView(source, R.id.btn_cash, "method 'onCash'");
    // ButterKnife's debouncing listener ignores a click that arrives while an earlier one is still
    // being handled, so a quick double tap reaches onCash only once.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onCash(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_bind, "method 'onBind'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onBind(p0);
        }
      });
  }

  @Override public void unbind(T target) {
    target.nameView = null;
    target.feeView = null;
    target.bindView = null;
    target.modeView = null;
  }
}
