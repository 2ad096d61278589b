/*
 * Wires the views of BindPhoneActivity's layout into its fields and click handlers, and clears
 * those fields again on unbind. bind looks up each id with findRequiredView, whose description
 * string names the field or method in the error raised when the id is missing, then casts the view
 * to the field's type.
 */
package com.tallelio.ui.activity;

import android.view.View;

import com.tallelio.R;

public class BindPhoneActivity$$ViewBinder<T extends com.tallelio.ui.activity.BindPhoneActivity> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.et_phone, "field 'phoneView'");
        target.phoneView = finder.castView(view, R.id.et_phone, "field 'phoneView'");
        // txt_check is both stored in checkView and used as a click target; its listener passes
        // the clicked view through, so onCheck can disable and re-enable that same view.
        view = finder.findRequiredView(source, R.id.txt_check, "field 'checkView' and method 'onCheck'");
        target.checkView = finder.castView(view, R.id.txt_check, "field 'checkView'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
          @Override public void doClick(
            android.view.View p0
          ) {
            target.onCheck(p0
            );
          }
        });
        view = finder.findRequiredView(source, R.id.et_token, "field 'tokenView'");
        target.tokenView = finder.castView(view, R.id.et_token, "field 'tokenView'");
        view = finder.findRequiredView(source, R.id.et_password, "field 'passwordView'");
        target.passwordView = finder.castView(view, R.id.et_password, "field 'passwordView'");
        // btn_next is only a click target, so no field is set for it and unbind has nothing of it
        // to clear.
        view = finder.findRequiredView(source, R.id.btn_next, "method 'onNext'");
        view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
          @Override public void doClick(
            android.view.View p0
          ) {
            target.onNext();
          }
        });
    }
    @Override public void unbind(T target) {
        target.phoneView = null;
        target.checkView = null;
        target.tokenView = null;
        target.passwordView = null;
    }
}
