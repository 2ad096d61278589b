/*
 * Binds FogetPass1Activity to its views. The et_phone input goes into phoneView, and btn_next taps
 * reach onNext through a DebouncingOnClickListener that drops rapid repeats. unbind only nulls
 * phoneView.
 */
package com.tallelio.ui.activity;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;

public class FogetPass1Activity$$ViewBinder<T extends com.tallelio.ui.activity.FogetPass1Activity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.et_phone, "field 'phoneView'");
    target.phoneView = finder.castView(view, R.id.et_phone, "field 'phoneView'");
    view = finder.findRequiredView(source, R.id.btn_next, "method 'onNext'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        // castParam casts the tapped view to Button because onNext takes a Button; if btn_next is
        // not a Button, this fails with a message naming the method and argument.
        target.onNext(finder.<Button>castParam(p0, "doClick", 0, "onNext", 0));
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.phoneView = null;
  }
}
