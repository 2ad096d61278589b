/*
 * Binds the list, the swipe-refresh container and the error layout of a LiveMaterialFragment to
 * its fields by resource id. It also clears those fields on unbind. Each lookup is required, so a
 * layout missing any of these ids fails at bind time rather than leaving a field null.
 */
package com.tallelio.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.tallelio.R;
import com.tallelio.ui.view.EmptyLayout;

public class LiveMaterialFragment$$ViewBinder<T extends LiveMaterialFragment> implements ButterKnife.ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.SwipeRefreshLayout, "field 'swip'");
    target.swip = finder.castView(view, R.id.SwipeRefreshLayout, "field 'swip'");
    view = finder.findRequiredView(source, R.id.error_layout, "field 'mErrorLayout'");
    target.mErrorLayout = finder.castView(view, R.id.error_layout, "field 'mErrorLayout'");
  }

  /**
   * Nulls the same three fields that bind set, so the fragment holds no views after they are torn
   * down.
   */
  @Override public void unbind(T target) {
    target.listView = null;
    target.swip = null;
    target.mErrorLayout = null;
  }
}
