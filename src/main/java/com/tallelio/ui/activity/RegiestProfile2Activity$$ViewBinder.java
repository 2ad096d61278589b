/*
 * Connects RegiestProfile2Activity to its layout. It binds the two language-name labels and the
 * two language-code labels into the activity's fields. Clicks on the two select buttons and the
 * submit button go to handleSelectLan1, handleSelectLan2 and submit.
 */
package com.tallelio.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;

public class RegiestProfile2Activity$$ViewBinder<T extends RegiestProfile2Activity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txt_lan1, "field 'txtLan1'");
    target.txtLan1 = finder.castView(view, R.id.txt_lan1, "field 'txtLan1'");
    view = finder.findRequiredView(source, R.id.txt_code1, "field 'txtCode1'");
    target.txtCode1 = finder.castView(view, R.id.txt_code1, "field 'txtCode1'");
    view = finder.findRequiredView(source, R.id.txt_lan2, "field 'txtLan2'");
    target.txtLan2 = finder.castView(view, R.id.txt_lan2, "field 'txtLan2'");
    view = finder.findRequiredView(source, R.id.txt_code2, "field 'txtCode2'");
    target.txtCode2 = finder.castView(view, R.id.txt_code2, "field 'txtCode2'");
    // The select buttons are not stored as fields; they only get click listeners.
    view = finder.findRequiredView(source, R.id.btn_sel_lan1, "method 'handleSelectLan1'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.handleSelectLan1();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_sel_lan2, "method 'handleSelectLan2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.handleSelectLan2();
      }
    });
    // submit receives the clicked view, while the two select handlers take no argument.
    view = finder.findRequiredView(source, R.id.btn_submit, "method 'submit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.submit(p0);
      }
    });
  }

  /**
   * Unbinding clears all four label fields, so any callback that runs after this must not touch
   * them.
   */
  @Override public void unbind(T target) {
    target.txtLan1 = null;
    target.txtCode1 = null;
    target.txtLan2 = null;
    target.txtCode2 = null;
  }
}
