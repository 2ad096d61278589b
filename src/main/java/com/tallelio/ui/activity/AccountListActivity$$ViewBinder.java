/*
 * Binds listView and error_layout into AccountListActivity's fields as required views, so a
 * missing id fails at bind time rather than later through a null field; unbind clears both.
 */
package com.tallelio.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.tallelio.R;

public class AccountListActivity$$ViewBinder<T extends com.tallelio.ui.activity.AccountListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.error_layout, "field 'mErrorLayout'");
    target.mErrorLayout = finder.castView(view, R.id.error_layout, "field 'mErrorLayout'");
  }

  @Override
  public void unbind(T target) {
    target.listView = null;
    target.mErrorLayout = null;
  }
}
