/*
 * Binds the registration screen. Three text inputs and the verification-code label are stored on
 * the activity, and clicks on the label, the next button and the service button are forwarded to
 * the activity's handlers. unbind nulls the four stored views only.
 */
package com.tallelio.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;

public class RegiestActivity$$ViewBinder<T extends com.tallelio.ui.activity.RegiestActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_phone, "field 'phoneView'");
    target.phoneView = finder.castView(view, R.id.et_phone, "field 'phoneView'");
    view = finder.findRequiredView(source, R.id.et_token, "field 'tokenView'");
    target.tokenView = finder.castView(view, R.id.et_token, "field 'tokenView'");
    // One view serves as both a field and a click target. It is cast into checkView, and the same
    // instance then gets the listener.
    view = finder.findRequiredView(source, R.id.txt_check, "field 'checkView' and method 'onCheck'");
    target.checkView = finder.castView(view, R.id.txt_check, "field 'checkView'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        // Unlike the other handlers, onCheck receives the clicked view, which it disables and
        // re-enables around the code request.
        target.onCheck(p0
        );
      }
    });
    // Each lookup reuses the local view variable, so the listener must be attached before the next
    // findRequiredView overwrites it.
    view = finder.findRequiredView(source, R.id.ed_password, "field 'pwdView'");
    target.pwdView = finder.castView(view, R.id.ed_password, "field 'pwdView'");
    view = finder.findRequiredView(source, R.id.btn_next, "method 'onNext'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onNext();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_service, "method 'onService'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.onService();
      }
    });
  }

  /**
   * Only the four fields are cleared; the click listeners set in bind stay on the views.
   */
  @Override public void unbind(T target) {
    target.phoneView = null;
    target.tokenView = null;
    target.checkView = null;
    target.pwdView = null;
  }
}
