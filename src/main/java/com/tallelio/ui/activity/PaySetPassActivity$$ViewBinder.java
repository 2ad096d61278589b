/*
 * Binds PaySetPassActivity's pay button into btnPay and sends its debounced clicks to onPay.
 */
package com.tallelio.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;

public class PaySetPassActivity$$ViewBinder<T extends PaySetPassActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_pay, "field 'btnPay' and method 'onPay'");
    target.btnPay = finder.castView(view, R.id.btn_pay, "field 'btnPay'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onPay();
      }
    });
  }

  /**
   * Only btnPay is cleared; the six digit fields are looked up by the activity itself, so they are
   * not touched here.
   */
  @Override public void unbind(T target) {
    target.btnPay = null;
  }
}
