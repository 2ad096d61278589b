/*
 * Connects AccountSecurityActivity's two status labels to its fields, and its two bind buttons to
 * onBindPhone and onBindWeixin through DebouncingOnClickListener. Each id is looked up as
 * required, so a layout missing one fails during bind with the quoted description.
 */
package com.tallelio.v17.ui.activity;

import android.view.View;

import com.tallelio.R;

public class AccountSecurityActivity$$ViewBinder<T extends com.tallelio.v17.ui.activity.AccountSecurityActivity> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.txt_phone_bind, "field 'phoneBindView'");
        target.phoneBindView = finder.castView(view, R.id.txt_phone_bind, "field 'phoneBindView'");
        view = finder.findRequiredView(source, R.id.txt_wx_bind, "field 'wxBindView'");
        target.wxBindView = finder.castView(view, R.id.txt_wx_bind, "field 'wxBindView'");
        // The button views are not kept, and the clicked view is ignored because both handlers
        // take no arguments.
        view = finder.findRequiredView(source, R.id.btn_bind_phone, "method 'onBindPhone'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
          @Override public void doClick(
            android.view.View p0
          ) {
            target.onBindPhone();
          }
        });
        view = finder.findRequiredView(source, R.id.btn_bind_wx, "method 'onBindWeixin'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
          @Override public void doClick(
            android.view.View p0
          ) {
            target.onBindWeixin();
          }
        });
    }
    /**
     * Only the label fields are cleared, since the buttons were never stored in fields.
     */
    @Override public void unbind(T target) {
        target.phoneBindView = null;
        target.wxBindView = null;
    }
}
