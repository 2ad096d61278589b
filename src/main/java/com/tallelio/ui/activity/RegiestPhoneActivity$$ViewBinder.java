/*
 * Connects RegiestPhoneActivity to its layout. It looks up the phone and code inputs, the
 * send-code label and the code text, and stores them in the activity's fields. Clicks on the
 * send-code label, the next button and the service button go to check, next and onService.
 */
package com.tallelio.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;

public class RegiestPhoneActivity$$ViewBinder<T extends RegiestPhoneActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_phone, "field 'phoneEdit'");
    target.phoneEdit = finder.castView(view, R.id.et_phone, "field 'phoneEdit'");
    view = finder.findRequiredView(source, R.id.et_token, "field 'tokenEdit'");
    target.tokenEdit = finder.castView(view, R.id.et_token, "field 'tokenEdit'");
    // This one view is both the checkView field and the click source that calls check.
    view = finder.findRequiredView(source, R.id.txt_check, "field 'checkView' and method 'check'");
    target.checkView = finder.castView(view, R.id.txt_check, "field 'checkView'");
    // A debouncing listener drops a click that comes right after another, so a double tap does not
    // fire check twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.check(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.txt_code, "field 'textCode'");
    target.textCode = finder.castView(view, R.id.txt_code, "field 'textCode'");
    view = finder.findRequiredView(source, R.id.btn_next, "method 'next'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.next(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_service, "method 'onService'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onService();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listeners stay attached to their views.
   */
  @Override public void unbind(T target) {
    target.phoneEdit = null;
    target.tokenEdit = null;
    target.checkView = null;
    target.textCode = null;
  }
}
