/*
 * Binds WinxinBindPhoneActivity's phone field, code-request label and code field to the target.
 * Clicks on the code label, the next button and the service button are routed to onCheck, onNext
 * and onService. unbind clears only the three stored fields.
 */
package com.tallelio.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;

public class WinxinBindPhoneActivity$$ViewBinder<T extends WinxinBindPhoneActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_phone, "field 'phoneView'");
    target.phoneView = finder.castView(view, R.id.et_phone, "field 'phoneView'");
    // txt_check is both a field and a click target, so the one view that is found is cast into
    // checkView and also gets the listener.
    view = finder.findRequiredView(source, R.id.txt_check, "field 'checkView' and method 'onCheck'");
    target.checkView = finder.castView(view, R.id.txt_check, "field 'checkView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // The clicked view is passed through so that onCheck can disable and re-enable the label
        // itself.
        target.onCheck(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.et_token, "field 'tokenView'");
    target.tokenView = finder.castView(view, R.id.et_token, "field 'tokenView'");
    view = finder.findRequiredView(source, R.id.btn_next, "method 'onNext'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onNext();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_service, "method 'onService'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onService();
      }
    });
  }

  @Override public void unbind(T target) {
    target.phoneView = null;
    target.checkView = null;
    target.tokenView = null;
  }
}
