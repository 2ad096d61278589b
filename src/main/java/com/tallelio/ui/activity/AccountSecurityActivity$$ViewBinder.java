/*
 * Binds AccountSecurityActivity's two status text views and wires the phone and WeChat bind
 * buttons to onBindPhone and onBindWeixin. Each button gets a debouncing click listener, so a
 * second tap that arrives right after the first is dropped. All four ids are required and fail at
 * bind time if absent. unbind clears only the two fields, because the listeners belong to the
 * views.
 */
package com.tallelio.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.tallelio.R;

public class AccountSecurityActivity$$ViewBinder<T extends com.tallelio.ui.activity.AccountSecurityActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txt_phone_bind, "field 'phoneBindView'");
    target.phoneBindView = finder.castView(view, R.id.txt_phone_bind, "field 'phoneBindView'");
    view = finder.findRequiredView(source, R.id.txt_wx_bind, "field 'wxBindView'");
    target.wxBindView = finder.castView(view, R.id.txt_wx_bind, "field 'wxBindView'");
    view = finder.findRequiredView(source, R.id.btn_bind_phone, "method 'onBindPhone'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onBindPhone();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_bind_wx, "method 'onBindWeixin'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.onBindWeixin();
        }
      });
  }

  @Override
  public void unbind(T target) {
    target.phoneBindView = null;
    target.wxBindView = null;
  }
}
