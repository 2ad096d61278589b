/*
 * Binds the forgotten-password screen's phone, code and password fields and the get-code text by
 * id, and routes clicks on the get-code text to the activity's onCheck. A missing id or a wrong
 * widget type fails the bind.
 */
package com.tallelio.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;

public class FogetPasswordActivity$$ViewBinder<T extends com.tallelio.ui.activity.FogetPasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_phone, "field 'phoneView'");
    target.phoneView = (EditText) finder.castView(view, R.id.et_phone, "field 'phoneView'");
    view = finder.findRequiredView(source, R.id.et_token, "field 'tokenView'");
    target.tokenView = (EditText) finder.castView(view, R.id.et_token, "field 'tokenView'");
    view = finder.findRequiredView(source, R.id.txt_check, "field 'checkView' and method 'onCheck'");
    target.checkView = (TextView) finder.castView(view, R.id.txt_check, "field 'checkView'");
    // The listener is set on the same view found for checkView; the debouncing base class drops a
    // click that arrives before the previous one has been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.onCheck(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.ed_password, "field 'pwdView'");
    target.pwdView = (EditText) finder.castView(view, R.id.ed_password, "field 'pwdView'");
  }

  /**
   * Only the fields are cleared; the click listener set in bind stays on the view.
   */
  @Override public void unbind(T target) {
    target.phoneView = null;
    target.tokenView = null;
    target.checkView = null;
    target.pwdView = null;
  }
}
