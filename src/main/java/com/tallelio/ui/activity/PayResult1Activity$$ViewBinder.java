/*
 * Wires PayResult1Activity's views once its layout is set. It looks up the title and info text
 * views by id into the target's fields, and attaches a debounced click handler to the button that
 * calls onBack.
 */
package com.tallelio.ui.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;

public class PayResult1Activity$$ViewBinder<T extends PayResult1Activity> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails when an id is missing from the source, so the layout must contain all
   * three views.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txt_title, "field 'titleView'");
    target.titleView = finder.castView(view, R.id.txt_title, "field 'titleView'");
    view = finder.findRequiredView(source, R.id.txt_info, "field 'infoView'");
    target.infoView = finder.castView(view, R.id.txt_info, "field 'infoView'");
    view = finder.findRequiredView(source, R.id.button, "method 'onBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View view) {
        target.onBack();
      }
    });
  }

  /**
   * Only the two fields are cleared; the click listener stays on the button view.
   */
  @Override public void unbind(T target) {
    target.titleView = null;
    target.infoView = null;
  }
}
