/*
 * Fills TranslateActivity's nine view fields from its layout by id, and clears them again on
 * unbind. historyLayout and removeBtn are stored as plain Views with no cast, while the other
 * seven are cast to their declared types. Every lookup is required, so a layout missing one of
 * these ids fails at bind time instead of leaving a field null.
 */
package com.tallelio.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.tallelio.R;

public class TranslateActivity$$ViewBinder<T extends TranslateActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    // No castView is needed because both fields are declared as View, which every found view
    // already is.
    view = finder.findRequiredView(source, R.id.ly_history, "field 'historyLayout'");
    target.historyLayout = view;
    view = finder.findRequiredView(source, R.id.btn_remove, "field 'removeBtn'");
    target.removeBtn = view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.ly_result, "field 'resultLayout'");
    target.resultLayout = finder.castView(view, R.id.ly_result, "field 'resultLayout'");
    view = finder.findRequiredView(source, R.id.txt_title, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.txt_title, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.txt_phonetic, "field 'tvPhonetic'");
    target.tvPhonetic = finder.castView(view, R.id.txt_phonetic, "field 'tvPhonetic'");
    view = finder.findRequiredView(source, R.id.txt_explains, "field 'tvExplains'");
    target.tvExplains = finder.castView(view, R.id.txt_explains, "field 'tvExplains'");
    view = finder.findRequiredView(source, R.id.ly_keys, "field 'keysLayout'");
    target.keysLayout = finder.castView(view, R.id.ly_keys, "field 'keysLayout'");
    view = finder.findRequiredView(source, R.id.filter_edittext, "field 'filterEdit'");
    target.filterEdit = finder.castView(view, R.id.filter_edittext, "field 'filterEdit'");
  }

  /**
   * After unbind the activity holds no view references, and any later use of these fields sees
   * null.
   */
  @Override public void unbind(T target) {
    target.historyLayout = null;
    target.removeBtn = null;
    target.listView = null;
    target.resultLayout = null;
    target.tvTitle = null;
    target.tvPhonetic = null;
    target.tvExplains = null;
    target.keysLayout = null;
    target.filterEdit = null;
  }
}
