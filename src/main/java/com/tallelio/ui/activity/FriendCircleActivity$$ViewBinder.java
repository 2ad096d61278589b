/*
 * Looks up the three views behind FriendCircleActivity's bound fields by resource id, casts each
 * one to its field's type and assigns it, then clears the same fields on unbind. Each
 * findRequiredView call gets a field description to use in its error message if that view is
 * missing or has the wrong type.
 */
package com.tallelio.ui.activity;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.tallelio.R;
import com.tallelio.ui.view.EmptyLayout;
import com.tallelio.ui.widget.LoadMoreListView;

public class FriendCircleActivity$$ViewBinder<T extends FriendCircleActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view = (View) finder.findRequiredView(source, R.id.swipe_ly, "field 'swRefreshLayout'");
    target.swRefreshLayout = (SwipeRefreshLayout) finder.castView(view, R.id.swipe_ly, "field 'swRefreshLayout'");
    View view1 = (View) finder.findRequiredView(source, R.id.quanzilistView, "field 'listView'");
    target.listView = (LoadMoreListView) finder.castView(view1, R.id.quanzilistView, "field 'listView'");
    View view2 = (View) finder.findRequiredView(source, R.id.error_layout, "field 'mErrorLayout'");
    target.mErrorLayout = (EmptyLayout) finder.castView(view2, R.id.error_layout, "field 'mErrorLayout'");
  }

  /**
   * Sets the three fields back to null so the activity no longer holds the views; the views
   * themselves are left as they are.
   */
  @Override public void unbind(T target) {
    target.swRefreshLayout = null;
    target.listView = null;
    target.mErrorLayout = null;
  }
}
