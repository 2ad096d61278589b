/*
 * Binds PayUpdatePassActivity's phone and code inputs and its check text view into the target's
 * fields. Debounced listeners send clicks on the check view to onCheck and clicks on the submit
 * button to onSubmit.
 */
package com.tallelio.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;

public class PayUpdatePassActivity$$ViewBinder<T extends PayUpdatePassActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_phone, "field 'phoneView'");
    target.phoneView = finder.castView(view, R.id.et_phone, "field 'phoneView'");
    view = finder.findRequiredView(source, R.id.et_pwd, "field 'pwdView'");
    target.pwdView = finder.castView(view, R.id.et_pwd, "field 'pwdView'");
    view = finder.findRequiredView(source, R.id.txt_check, "field 'checkView' and method 'onCheck'");
    target.checkView = finder.castView(view, R.id.txt_check, "field 'checkView'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        // castParam casts the clicked view, which is txt_check itself, to TextView for onCheck's
        // parameter.
        target.onCheck(
          finder.<TextView>castParam(view, "doClick", 0, "onCheck", 0));
      }
    });
    view = finder.findRequiredView(source, R.id.btn_submit, "method 'onSubmit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onSubmit(view);
      }
    });
  }

  /**
   * The three fields are cleared, but the listeners on txt_check and btn_submit remain attached.
   */
  @Override public void unbind(T target) {
    target.phoneView = null;
    target.pwdView = null;
    target.checkView = null;
  }
}
