/*
 * Fills MainNoficationActivity's three view fields from the inflated layout. Each id is treated as
 * required, so an absent view throws rather than leaving a null field, and the view is cast to the
 * field type; the list here is a plain ListView. unbind nulls all three, and after that the
 * activity must not touch them.
 */
package com.tallelio.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.tallelio.R;
import com.tallelio.ui.view.EmptyLayout;

public class MainNoficationActivity$$ViewBinder<T extends com.tallelio.ui.activity.MainNoficationActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted name appears only in the error raised when the lookup or cast fails.
    view = (View) finder.findRequiredView(source, R.id.swipe_ly, "field 'swRefreshLayout'");
    target.swRefreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.swipe_ly, "field 'swRefreshLayout'");
    view = (View) finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = (ListView) finder.castView(view, R.id.listView, "field 'listView'");
    view = (View) finder.findRequiredView(source, R.id.error_layout, "field 'mErrorLayout'");
    target.mErrorLayout = (EmptyLayout) finder.castView(view, R.id.error_layout, "field 'mErrorLayout'");
  }

  @Override public void unbind(T target) {
    target.swRefreshLayout = null;
    target.listView = null;
    target.mErrorLayout = null;
  }
}
