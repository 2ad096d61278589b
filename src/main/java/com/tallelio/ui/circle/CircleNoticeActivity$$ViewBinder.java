/*
 * Looks up the three views CircleNoticeActivity uses and stores them in its fields in bind, then
 * clears those fields in unbind. findRequiredView throws when a view is absent, and its message
 * names the field.
 */
package com.tallelio.ui.circle;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.tallelio.R;

public class CircleNoticeActivity$$ViewBinder<T extends CircleNoticeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewpager, "field 'viewPager'");
    view = (View) finder.findRequiredView(source, R.id.tabGroup, "field 'tabGroup'");
    target.tabGroup = finder.castView(view, R.id.tabGroup, "field 'tabGroup'");
    view = (View) finder.findRequiredView(source, R.id.tab_line, "field 'tabLine'");
    // tabLine is kept as a plain View, so it needs no cast.
    target.tabLine = view;
  }

  @Override public void unbind(T target) {
    target.viewPager = null;
    target.tabGroup = null;
    target.tabLine = null;
  }
}
