/*
 * Binds the rotating tip text view by id and attaches click handlers to the two translation
 * buttons, which call the fragment's onTuwenTranslate and onYuyinTranslate. unbind clears only the
 * text field; the click listeners stay on their views.
 */
package com.tallelio.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;
import com.tallelio.ui.view.UpDownTextView;

public class TranslateFragment$$ViewBinder<T extends TranslateFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.content_text, "field 'contextText'");
    target.contextText = (UpDownTextView) finder.castView(view, R.id.content_text, "field 'contextText'");
    view = finder.findRequiredView(source, R.id.tuwen_translate, "method 'onTuwenTranslate'");
    // The debouncing listener drops a repeated click that comes in before the previous one has
    // been handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTuwenTranslate();
      }
    });
    view = finder.findRequiredView(source, R.id.yuyin_translate, "method 'onYuyinTranslate'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onYuyinTranslate();
      }
    });
  }

  @Override public void unbind(T target) {
    target.contextText = null;
  }
}
