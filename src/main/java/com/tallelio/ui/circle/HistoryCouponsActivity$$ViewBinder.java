/*
 * Binds HistoryCouponsActivity's listView and swip fields to the views with ids
 * fragment_two_listView and swipe_ly, and sets both to null on unbind. With findRequiredView, a
 * layout missing either id fails during bind, and castView checks each view against the field's
 * declared type.
 */
package com.tallelio.ui.circle;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.tallelio.R;
import com.tallelio.ui.widget.LoadMoreListView;

public class HistoryCouponsActivity$$ViewBinder<T extends HistoryCouponsActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_two_listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.fragment_two_listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.swipe_ly, "field 'swip'");
    target.swip = finder.castView(view, R.id.swipe_ly, "field 'swip'");
  }

  @Override
  public void unbind(T target) {
    target.listView = null;
    target.swip = null;
  }
}
