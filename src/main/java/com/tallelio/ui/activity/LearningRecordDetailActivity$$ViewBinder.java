/*
 * Binds the learning-record detail screen's three views to the activity's fields. bind finds each
 * required view by id, casts it to the field's type and assigns it, and unbind sets the same three
 * fields back to null.
 */
package com.tallelio.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.tallelio.R;

public class LearningRecordDetailActivity$$ViewBinder<T extends LearningRecordDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error naming the field when the id is absent, so the detail
    // layout needs all three ids.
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
