/*
 * Wires SettingNotifiactionActivity to its layout by finding each of the four switch views by id
 * and casting it into its field; a missing id makes findRequiredView throw. No click handlers are
 * bound here, because the activity attaches its own switch listeners. unbind nulls the four
 * fields.
 */
package com.tallelio.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.tallelio.R;

public class SettingNotifiactionActivity$$ViewBinder<T extends com.tallelio.ui.activity.SettingNotifiactionActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.switch_view1, "field 'swView1'");
    target.swView1 = finder.castView(view, R.id.switch_view1, "field 'swView1'");
    view = finder.findRequiredView(source, R.id.switch_view2, "field 'swView2'");
    target.swView2 = finder.castView(view, R.id.switch_view2, "field 'swView2'");
    view = finder.findRequiredView(source, R.id.switch_view3, "field 'swView3'");
    target.swView3 = finder.castView(view, R.id.switch_view3, "field 'swView3'");
    view = finder.findRequiredView(source, R.id.switch_view4, "field 'swView4'");
    target.swView4 = finder.castView(view, R.id.switch_view4, "field 'swView4'");
  }

  @Override public void unbind(T target) {
    target.swView1 = null;
    target.swView2 = null;
    target.swView3 = null;
    target.swView4 = null;
  }
}
