/*
 * Binds the listView field of a LiveChatFragment to the view with id listView in the source, and
 * sets it back to null on unbind.
 */
package com.tallelio.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;

import com.tallelio.R;

public class LiveChatFragment$$ViewBinder<T extends LiveChatFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
  }

  @Override public void unbind(T target) {
    target.listView = null;
  }
}
