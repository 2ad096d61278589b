/*
 * Connects the views of a MainLearnFragment's layout to its fields and click handlers, and clears
 * those fields again. bind looks up each required id through the Finder and casts it into its
 * field. It also attaches debouncing click listeners that call onMatch and onSearch. unbind sets
 * the five view fields back to null.
 */
package com.tallelio.ui.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;

public class MainLearnFragment$$ViewBinder<T extends MainLearnFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.swipe_ly, "field 'swRefreshLayout'");
    target.swRefreshLayout = finder.castView(view, R.id.swipe_ly, "field 'swRefreshLayout'");
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = finder.castView(view, R.id.listView, "field 'listView'");
    // One lookup of the match button serves two uses: it is stored in btnMatch and also gets the
    // click listener that calls onMatch.
    view = finder.findRequiredView(source, R.id.btn_match, "field 'btnMatch' and method 'onMatch'");
    target.btnMatch = finder.castView(view, R.id.btn_match, "field 'btnMatch'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onMatch();
      }
    });
    view = finder.findRequiredView(source, R.id.title_bar, "field 'titleBar'");
    target.titleBar = finder.castView(view, R.id.title_bar, "field 'titleBar'");
    view = finder.findRequiredView(source, R.id.title_bar_line, "field 'barLineView'");
    target.barLineView = view;
    // The search view is not kept in a field, so unbind has nothing to clear for it; it only gets
    // a listener.
    view = finder.findRequiredView(source, R.id.title_bar_search, "method 'onSearch'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onSearch();
      }
    });
  }

  @Override public void unbind(T target) {
    target.swRefreshLayout = null;
    target.listView = null;
    target.btnMatch = null;
    target.titleBar = null;
    target.barLineView = null;
  }
}
