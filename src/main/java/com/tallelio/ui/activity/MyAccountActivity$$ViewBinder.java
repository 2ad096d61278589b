/*
 * Butter Knife binder that looks up the list and the error layout by id in the given source, casts
 * each to its field type and assigns it to the activity, and sets both fields back to null on
 * unbind.
 */
package com.tallelio.ui.activity;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.tallelio.R;
import com.tallelio.ui.view.EmptyLayout;

public class MyAccountActivity$$ViewBinder<T extends MyAccountActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if the id is absent, so the layout
    // must contain both ids.
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = (ListView) finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.error_layout, "field 'mErrorLayout'");
    target.mErrorLayout = (EmptyLayout) finder.castView(view, R.id.error_layout, "field 'mErrorLayout'");
  }

  @Override public void unbind(T target) {
    target.listView = null;
    target.mErrorLayout = null;
  }
}
