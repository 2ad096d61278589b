/*
 * Connects a WXRegiestActivity to its layout. The bind method looks up the birthday view and the
 * two language name and code views by id, casts them into the target's fields, and attaches
 * debounced click listeners to four buttons. Three of these listeners call handlers that take no
 * argument, and the save button passes the clicked view to onSave. The unbind method nulls only
 * the five view fields and does not detach the listeners. Each lookup throws if its id is missing,
 * and the description string names the field or method.
 */
package com.tallelio.ui.activity;

import android.view.View;

import com.tallelio.R;

public class WXRegiestActivity$$ViewBinder<T extends com.tallelio.ui.activity.WXRegiestActivity> implements butterknife.ButterKnife.ViewBinder<T> {
  @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txt_birthday, "field 'txtBirthday'");
    target.txtBirthday = finder.castView(view, R.id.txt_birthday, "field 'txtBirthday'");
    view = finder.findRequiredView(source, R.id.txt_lan1, "field 'txtLan1'");
    target.txtLan1 = finder.castView(view, R.id.txt_lan1, "field 'txtLan1'");
    view = finder.findRequiredView(source, R.id.txt_code1, "field 'txtCode1'");
    target.txtCode1 = finder.castView(view, R.id.txt_code1, "field 'txtCode1'");
    view = finder.findRequiredView(source, R.id.txt_lan2, "field 'txtLan2'");
    target.txtLan2 = finder.castView(view, R.id.txt_lan2, "field 'txtLan2'");
    view = finder.findRequiredView(source, R.id.txt_code2, "field 'txtCode2'");
    target.txtCode2 = finder.castView(view, R.id.txt_code2, "field 'txtCode2'");
    // The birthday, mother-language and learning-language buttons call handlers with no argument,
    // so the clicked view is dropped.
    view = finder.findRequiredView(source, R.id.btn_sel_birthday, "method 'handleSelectBirthday'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.handleSelectBirthday();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_sel_lan1, "method 'handleSelectLan1'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.handleSelectLan1();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_sel_lan2, "method 'handleSelectLan2'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.handleSelectLan2();
        }
      });
    // Only the save handler receives the clicked view.
    view = finder.findRequiredView(source, R.id.btn_save, "method 'onSave'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onSave(p0);
        }
      });
  }

  /**
   * The click listeners stay attached to the views after these fields are cleared.
   */
  @Override public void unbind(T target) {
    target.txtBirthday = null;
    target.txtLan1 = null;
    target.txtCode1 = null;
    target.txtLan2 = null;
    target.txtCode2 = null;
  }
}
