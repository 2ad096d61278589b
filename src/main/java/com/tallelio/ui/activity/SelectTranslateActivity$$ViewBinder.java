/*
 * Binds the six views that SelectTranslateActivity uses, looking each one up by id. bind finds
 * each required view in the source, casts it to its field's type and stores it on the target.
 * unbind sets those same six fields back to null.
 */
package com.tallelio.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.tallelio.R;

public class SelectTranslateActivity$$ViewBinder<T extends com.tallelio.ui.activity.SelectTranslateActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The text argument names the field being filled, so the error ButterKnife raises when the
    // layout lacks this id says which field failed.
    view = finder.findRequiredView(source, R.id.txt_content, "field 'contentView'");
    target.contentView = finder.castView(view, R.id.txt_content, "field 'contentView'");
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
  }

  /**
   * Clearing every field that bind set means the activity no longer holds references to its views
   * once they are unbound.
   */
  @Override public void unbind(T target) {
    target.contentView = null;
    target.resultLayout = null;
    target.tvTitle = null;
    target.tvPhonetic = null;
    target.tvExplains = null;
    target.keysLayout = null;
  }
}
