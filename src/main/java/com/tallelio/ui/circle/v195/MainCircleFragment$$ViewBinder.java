/*
 * Finds the fragment's three views by id in the inflated source and stores them in its fields, and
 * the finder fails the bind if any of them is absent. unbind clears the same three fields.
 */
package com.tallelio.ui.circle.v195;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.tallelio.R;
import com.tallelio.ui.widget.scrollTabBar.ScrollTabBar;

public class MainCircleFragment$$ViewBinder<T extends com.tallelio.ui.circle.v195.MainCircleFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tab_scroll, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.tab_scroll, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.tabbar, "field 'scrollTabBar'");
    target.scrollTabBar = finder.castView(view, R.id.tabbar, "field 'scrollTabBar'");
    // The publish button is kept as a plain View, so it needs no cast.
    view = finder.findRequiredView(source, R.id.btn_circle_publish, "field 'btnCirclePublish'");
    target.btnCirclePublish = view;
  }

  /**
   * Nulling the fields drops the fragment's references to the bound views.
   */
  @Override public void unbind(T target) {
    target.viewPager = null;
    target.scrollTabBar = null;
    target.btnCirclePublish = null;
  }
}
