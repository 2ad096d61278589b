/*
 * Binds the single list view of CouponActivity by id on bind and clears it on unbind; a missing id
 * makes the lookup fail.
 */
package com.tallelio.ui.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.tallelio.R;

public class CouponActivity$$ViewBinder<T extends com.tallelio.ui.activity.CouponActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listview, "field 'listview'");
    target.listview = finder.castView(view, R.id.listview, "field 'listview'");
  }

  @Override public void unbind(T target) {
    target.listview = null;
  }
}
