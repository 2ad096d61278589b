/*
 * Connects the cash-out screen's layout to an AliCashActivity. bind finds each required view by
 * id, casts it to its field's type, stores it, and routes clicks on the cash button to onCash.
 * unbind clears the same view fields once the screen is torn down.
 */
package com.tallelio.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;

public class AliCashActivity$$ViewBinder<T extends AliCashActivity> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ed_phone, "field 'phoneView'");
    target.phoneView = finder.castView(view, R.id.ed_phone, "field 'phoneView'");
    view = finder.findRequiredView(source, R.id.ed_name, "field 'nameView'");
    target.nameView = finder.castView(view, R.id.ed_name, "field 'nameView'");
    view = finder.findRequiredView(source, R.id.ed_fee, "field 'feeView'");
    target.feeView = finder.castView(view, R.id.ed_fee, "field 'feeView'");
    view = finder.findRequiredView(source, R.id.ly_mode, "field 'modeView'");
    // modeView is declared as a plain View, so it is stored without a cast.
    target.modeView = view;
    view = finder.findRequiredView(source, R.id.btn_cash, "method 'onCash'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // castParam converts the clicked View to the Button parameter that onCash declares.
        target.onCash(finder.castParam(p0, "doClick", 0, "onCash", 0));
      }
    });
  }

  @Override public void unbind(T target) {
    target.phoneView = null;
    target.nameView = null;
    target.feeView = null;
    target.modeView = null;
  }
}
