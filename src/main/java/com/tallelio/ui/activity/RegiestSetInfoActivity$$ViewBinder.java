/*
 * Attaches click handling for the registration-choice screen: bind looks up three required buttons
 * in the given source and wires each one to its own action method on the target activity. The
 * layout must therefore contain all three ids. unbind has nothing to release because no view
 * references are stored on the target.
 */
package com.tallelio.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;

public class RegiestSetInfoActivity$$ViewBinder<T extends RegiestSetInfoActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_1, "method 'onLearnAndTrans'");
    // DebouncingOnClickListener ignores clicks that arrive in quick succession after one has been
    // delivered, so a double tap starts the next screen only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLearnAndTrans();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_2, "method 'onLearn'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLearn();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_3, "method 'onTrans'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onTrans();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
