/*
 * Binds an OrderActivity's two radio buttons and view pager to views in the layout through
 * ButterKnife's finder, and clears them again in unbind, so these fields hold views only between
 * the two calls.
 */
package com.tallelio.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.tallelio.R;

public class OrderActivity$$ViewBinder<T extends OrderActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is looked up by id and then cast to the field's type; the quoted text names the
    // field in the error raised when the view is absent.
    view = finder.findRequiredView(source, R.id.RadioButton_one, "field 'mRadio01'");
    target.mRadio01 = finder.castView(view, R.id.RadioButton_one, "field 'mRadio01'");
    view = finder.findRequiredView(source, R.id.RadioButton_two, "field 'mRadio02'");
    target.mRadio02 = finder.castView(view, R.id.RadioButton_two, "field 'mRadio02'");
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewpager, "field 'viewPager'");
  }

  @Override public void unbind(T target) {
    target.mRadio01 = null;
    target.mRadio02 = null;
    target.viewPager = null;
  }
}
