/*
 * Binds the three required views of a MessageActivity layout: the swipe refresh container, the
 * list and the error layout. bind finds each by id, casts it to its field's type and stores it in
 * the activity, failing with the quoted field name if an id is missing. unbind sets the same three
 * fields back to null.
 */
package com.tallelio.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.tallelio.R;
import com.tallelio.ui.view.EmptyLayout;

public class MessageActivity$$ViewBinder<T extends MessageActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipe_ly, "field 'swRefreshLayout'");
    target.swRefreshLayout = finder.castView(view, R.id.swipe_ly, "field 'swRefreshLayout'");
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.error_layout, "field 'mErrorLayout'");
    target.mErrorLayout = finder.castView(view, R.id.error_layout, "field 'mErrorLayout'");
  }

  @Override public void unbind(T target) {
    target.swRefreshLayout = null;
    target.listView = null;
    target.mErrorLayout = null;
  }
}
