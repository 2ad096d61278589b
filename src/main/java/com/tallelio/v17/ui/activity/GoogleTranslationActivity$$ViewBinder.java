/*
 * Binds GoogleTranslationActivity's annotated fields to views found in the given source, and wires
 * the confirm button to selectOk. Each lookup is required, so a layout lacking one of these ids
 * fails at bind time with the quoted field or method name in the message. unbind clears the five
 * fields but leaves the click listener on the button.
 */
package com.tallelio.v17.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;
import com.tallelio.ui.widget.PickerView;

public class GoogleTranslationActivity$$ViewBinder<T extends GoogleTranslationActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ly_select_language, "field 'selectView'");
    target.selectView = view;
    view = finder.findRequiredView(source, R.id.pv1, "field 'pv1'");
    // castView casts to the declared field type, here PickerView, and reports the quoted field
    // name if the view is of another type.
    target.pv1 = finder.castView(view, R.id.pv1, "field 'pv1'");
    view = finder.findRequiredView(source, R.id.pv2, "field 'pv2'");
    target.pv2 = finder.castView(view, R.id.pv2, "field 'pv2'");
    view = finder.findRequiredView(source, R.id.ed_trans, "field 'contentView'");
    target.contentView = finder.castView(view, R.id.ed_trans, "field 'contentView'");
    view = finder.findRequiredView(source, R.id.trans_result, "field 'resultView'");
    target.resultView = finder.castView(view, R.id.trans_result, "field 'resultView'");
    view = finder.findRequiredView(source, R.id.btn_select_ok, "method 'selectOk'");
    // The debouncing listener drops a click that arrives before the previous one has been handled,
    // so rapid taps call selectOk once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.selectOk();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.selectView = null;
    target.pv1 = null;
    target.pv2 = null;
    target.contentView = null;
    target.resultView = null;
  }
}
