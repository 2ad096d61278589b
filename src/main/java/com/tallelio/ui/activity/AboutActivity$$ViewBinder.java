/*
 * Looks up the required txt_ver view, casts it into AboutActivity.verView, fails with a
 * descriptive message if the view is absent, and nulls the field on unbind.
 */
package com.tallelio.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.tallelio.R;

public class AboutActivity$$ViewBinder<T extends com.tallelio.ui.activity.AboutActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.txt_ver, "field 'verView'");
    target.verView = finder.castView(view, R.id.txt_ver, "field 'verView'");
  }

  @Override
  public void unbind(T target) {
    target.verView = null;
  }
}
