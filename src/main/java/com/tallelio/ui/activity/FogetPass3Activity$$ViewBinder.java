/*
 * Binds FogetPass3Activity. The ed_password input goes into pwdView, and btn_submit taps reach
 * onSubmit through a DebouncingOnClickListener, which drops taps repeated too quickly. unbind
 * nulls pwdView.
 */
package com.tallelio.ui.activity;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;

public class FogetPass3Activity$$ViewBinder<T extends com.tallelio.ui.activity.FogetPass3Activity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ed_password, "field 'pwdView'");
    target.pwdView = finder.castView(view, R.id.ed_password, "field 'pwdView'");
    view = finder.findRequiredView(source, R.id.btn_submit, "method 'onSubmit'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        // The tapped view is cast to Button because onSubmit needs it to show progress and block
        // repeat submits.
        target.onSubmit(finder.<Button>castParam(p0, "doClick", 0, "onSubmit", 0));
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.pwdView = null;
  }
}
