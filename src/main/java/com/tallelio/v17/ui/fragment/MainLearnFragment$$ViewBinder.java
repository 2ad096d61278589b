/*
 * Connects MainLearnFragment's layout views to its fields and click handlers through ButterKnife's
 * Finder. bind looks up each id in source as a required view, casts it into the matching field of
 * target, and attaches debounced click listeners that call onMatch and onSearch. unbind sets the
 * five view fields back to null so the target stops holding the views.
 */
package com.tallelio.v17.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;

public class MainLearnFragment$$ViewBinder<T extends com.tallelio.v17.ui.fragment.MainLearnFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is absent, so every id used
    // here must exist in the layout behind source.
    view = finder.findRequiredView(source, R.id.swipe_ly, "field 'swRefreshLayout'");
    target.swRefreshLayout = finder.castView(view, R.id.swipe_ly, "field 'swRefreshLayout'");
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    view = finder.findRequiredView(source, R.id.btn_match, "field 'btnMatch' and method 'onMatch'");
    target.btnMatch = finder.castView(view, R.id.btn_match, "field 'btnMatch'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMatch();
      }
    });
    view = finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
    target.titleBar = finder.castView(view, R.id.title_bar, "field 'titleBar'");
    view = finder.findRequiredView(source, R.id.title_bar_line, "field 'barLineView'");
    target.barLineView = view;
    // title_bar_search has no field; it is looked up only so its click can be routed to onSearch.
    view = finder.findRequiredView(source, R.id.title_bar_search, "method 'onSearch'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSearch();
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.swRefreshLayout = null;
    target.listView = null;
    target.btnMatch = null;
    target.titleBar = null;
    target.barLineView = null;
  }
}
