/*
 * Binds four views of the main circle layout by id into the fragment: the swipe layout, list view
 * and error layout cast to their field types, and the publish button kept as a plain View. Unbind
 * sets all four fields to null.
 */
package com.tallelio.ui.circle.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.tallelio.R;

public class MainCircleFragment$$ViewBinder<T extends com.tallelio.ui.circle.fragment.MainCircleFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipe_ly, "field 'swRefreshLayout'");
    target.swRefreshLayout = finder.castView(view, R.id.swipe_ly, "field 'swRefreshLayout'");
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.error_layout, "field 'mErrorLayout'");
    target.mErrorLayout = finder.castView(view, R.id.error_layout, "field 'mErrorLayout'");
    // The button field is declared as a plain View, so it is assigned without a cast.
    view = finder.findRequiredView(source, R.id.btn_circle_publish, "field 'btnCirclePublish'");
    target.btnCirclePublish = view;
  }

  @Override
  public void unbind(T target) {
    target.swRefreshLayout = null;
    target.listView = null;
    target.mErrorLayout = null;
    target.btnCirclePublish = null;
  }
}
