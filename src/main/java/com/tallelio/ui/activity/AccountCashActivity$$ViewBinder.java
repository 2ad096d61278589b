/*
 * Connects AccountCashActivity to its layout. bind finds the balance input and the cash button in
 * source and stores the input in balanceView. It routes button taps to onCash through a
 * DebouncingOnClickListener, which drops taps that repeat too quickly. unbind clears only the
 * field.
 */
package com.tallelio.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;

public class AccountCashActivity$$ViewBinder<T extends com.tallelio.ui.activity.AccountCashActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the layout has no txt_balance, so
    // binding stops here instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.txt_balance, "field 'balanceView'");
    target.balanceView = finder.castView(view, R.id.txt_balance, "field 'balanceView'");
    view = finder.findRequiredView(source, R.id.btn_cash, "method 'onCash'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        target.onCash(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.balanceView = null;
  }
}
