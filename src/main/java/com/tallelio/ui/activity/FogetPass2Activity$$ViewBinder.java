/*
 * Binds FogetPass2Activity. The phone label, code input and resend label are looked up by id and
 * stored in phoneView, tokenView and checkView. btn_next taps go through a
 * DebouncingOnClickListener to onNext. unbind nulls all three fields.
 */
package com.tallelio.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;

public class FogetPass2Activity$$ViewBinder<T extends com.tallelio.ui.activity.FogetPass2Activity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txt_phone, "field 'phoneView'");
    target.phoneView = finder.castView(view, R.id.txt_phone, "field 'phoneView'");
    view = finder.findRequiredView(source, R.id.et_token, "field 'tokenView'");
    target.tokenView = finder.castView(view, R.id.et_token, "field 'tokenView'");
    view = finder.findRequiredView(source, R.id.txt_check, "field 'checkView'");
    target.checkView = finder.castView(view, R.id.txt_check, "field 'checkView'");
    view = finder.findRequiredView(source, R.id.btn_next, "method 'onNext'");
    ((View) view).setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View p0
      ) {
        // onNext takes a plain View, so the tapped view is passed on without a cast.
        target.onNext(p0);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.phoneView = null;
    target.tokenView = null;
    target.checkView = null;
  }
}
