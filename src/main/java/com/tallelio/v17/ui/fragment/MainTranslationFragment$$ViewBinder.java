/*
 * Wires the four translation buttons of a MainTranslationFragment layout to the fragment's handler
 * methods. For each button, bind looks it up by id in source through the ButterKnife Finder, which
 * fails with the quoted description if the view is absent. It then attaches a
 * DebouncingOnClickListener that calls the matching method on target.
 */
package com.tallelio.v17.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;

public class MainTranslationFragment$$ViewBinder<T extends MainTranslationFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The view variable is reused for every lookup. Each listener captures target, not the view,
    // so reassigning view does not affect listeners already attached.
    view = finder.findRequiredView(source, R.id.btn_img_trans, "method 'onImgTranslation'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onImgTranslation();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_sound_trans, "method 'onSoundTranslation'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onSoundTranslation();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_youdao_trans, "method 'onYoudaoTranslation'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onYoudaoTranslation();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_google_trans, "method 'onGoogleTranslation'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onGoogleTranslation();
        }
      });
  }

  /**
   * bind stores nothing on target, so there are no references to clear here.
   */
  @Override public void unbind(T target) {
  }
}
