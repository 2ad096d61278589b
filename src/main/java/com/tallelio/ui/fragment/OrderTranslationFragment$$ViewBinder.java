/*
 * Binds three views of the translation-order layout to the fragment's fields by id and clears them
 * again. bind looks each view up with findRequiredView, whose description string names the field
 * in the error when the id is missing, then casts it to the field's type. unbind sets the same
 * three fields back to null.
 */
package com.tallelio.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.tallelio.R;
import com.tallelio.ui.view.EmptyLayout;
import com.tallelio.ui.widget.LoadMoreListView;

public class OrderTranslationFragment$$ViewBinder<T extends OrderTranslationFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.fragment_two_listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.fragment_two_listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.swipe_ly, "field 'swip'");
    target.swip = finder.castView(view, R.id.swipe_ly, "field 'swip'");
    view = finder.findRequiredView(source, R.id.fragment_two_error_layout, "field 'mErrorLayout'");
    target.mErrorLayout = finder.castView(view, R.id.fragment_two_error_layout, "field 'mErrorLayout'");
  }

  /**
   * Only the fields are cleared; listeners the fragment attached to these views are left as they
   * are.
   */
  @Override public void unbind(T target) {
    target.listView = null;
    target.swip = null;
    target.mErrorLayout = null;
  }
}
