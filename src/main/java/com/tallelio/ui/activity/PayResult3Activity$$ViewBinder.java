/*
 * Wires the result screen's button to the activity: bind looks up the required view and sends its
 * debounced clicks to target.onBack, and unbind has nothing to release.
 */
package com.tallelio.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;

public class PayResult3Activity$$ViewBinder<T extends PayResult3Activity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.button, "method 'onBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onBack();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
