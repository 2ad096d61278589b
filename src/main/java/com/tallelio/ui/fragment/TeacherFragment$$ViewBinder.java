/*
 * Looks up the swipe layout, the load-more list and the error layout by id in the given source,
 * casts each one and stores it in the matching field of the teacher list fragment. unbind clears
 * those same three fields.
 */
package com.tallelio.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.ButterKnife;

import com.tallelio.R;
import com.tallelio.ui.view.EmptyLayout;
import com.tallelio.ui.widget.LoadMoreListView;

public class TeacherFragment$$ViewBinder<T extends TeacherFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The field name string goes into the error raised when the id is missing from the source.
    view = finder.findRequiredView(source, R.id.swipe_ly, "field 'swip'");
    target.swip = (SwipeRefreshLayout) finder.castView(view, R.id.swipe_ly, "field 'swip'");
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = (LoadMoreListView) finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.error_layout, "field 'mErrorLayout'");
    target.mErrorLayout = (EmptyLayout) finder.castView(view, R.id.error_layout, "field 'mErrorLayout'");
  }

  @Override public void unbind(T target) {
    // Nulling the fields keeps the fragment from holding views after its layout is gone.
    target.swip = null;
    target.listView = null;
    target.mErrorLayout = null;
  }
}
