/*
 * Finds the language panel, the two picker wheels, the input box and the result text by id, and
 * assigns each to a GoogleTranslationActivity field after casting it to the field's type. It also
 * puts a debouncing click listener on btn_select_ok that calls the activity's selectOk. unbind
 * clears the five view fields but leaves that listener on the button.
 */
package com.tallelio.ui.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;
import com.tallelio.ui.widget.PickerView;

public class GoogleTranslationActivity$$ViewBinder<T extends GoogleTranslationActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view = (View) finder.findRequiredView(source, R.id.ly_select_language, "field 'selectView'");
    // selectView is declared as a plain View, so the found view needs no cast.
    target.selectView = view;
    View view1 = (View) finder.findRequiredView(source, R.id.pv1, "field 'pv1'");
    target.pv1 = (PickerView) finder.castView(view1, R.id.pv1, "field 'pv1'");
    View view2 = (View) finder.findRequiredView(source, R.id.pv2, "field 'pv2'");
    target.pv2 = (PickerView) finder.castView(view2, R.id.pv2, "field 'pv2'");
    View view3 = (View) finder.findRequiredView(source, R.id.ed_trans, "field 'contentView'");
    target.contentView = (EditText) finder.castView(view3, R.id.ed_trans, "field 'contentView'");
    View view4 = (View) finder.findRequiredView(source, R.id.trans_result, "field 'resultView'");
    target.resultView = (TextView) finder.castView(view4, R.id.trans_result, "field 'resultView'");
    View view5 = (View) finder.findRequiredView(source, R.id.btn_select_ok, "method 'selectOk'");
    // DebouncingOnClickListener filters out rapid repeated clicks before it calls doClick.
    view5.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.selectOk();
      }
    });
  }

  @Override public void unbind(T target) {
    target.selectView = null;
    target.pv1 = null;
    target.pv2 = null;
    target.contentView = null;
    target.resultView = null;
  }
}
