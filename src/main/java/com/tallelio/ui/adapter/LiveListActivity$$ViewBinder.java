/*
 * Binds the three views that LiveListActivity declares with @Bind, each looked up as required so a
 * layout missing one of the ids fails during bind. The pager and tab group are cast to their field
 * types, while the tab indicator is stored as a plain View. unbind nulls all three.
 */
package com.tallelio.ui.adapter;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.tallelio.R;

public class LiveListActivity$$ViewBinder<T extends LiveListActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
    target.viewPager = finder.castView(view, R.id.viewpager, "field 'viewPager'");
    view = finder.findRequiredView(source, R.id.tabGroup, "field 'tabGroup'");
    target.tabGroup = finder.castView(view, R.id.tabGroup, "field 'tabGroup'");
    view = finder.findRequiredView(source, R.id.tab_line, "field 'tabLine'");
    target.tabLine = view;
  }

  @Override public void unbind(T target) {
    target.viewPager = null;
    target.tabGroup = null;
    target.tabLine = null;
  }
}
