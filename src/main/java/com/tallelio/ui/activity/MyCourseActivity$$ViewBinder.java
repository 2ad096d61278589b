/*
 * Butter Knife binder for MyCourseActivity. Each of the five views (the radio group, both tab
 * buttons, the indicator image and the pager) is looked up by id in the source and cast to its
 * field type, and unbind sets the same five fields back to null.
 */
package com.tallelio.ui.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.tallelio.R;

public class MyCourseActivity$$ViewBinder<T extends MyCourseActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A missing id, or a view of a different type, makes binding fail with the quoted field
    // description before initView can use any of the fields.
    view = finder.findRequiredView(source, R.id.RadioGroup, "field 'mRadioGroup'");
    target.mRadioGroup = (RadioGroup) finder.castView(view, R.id.RadioGroup, "field 'mRadioGroup'");
    view = finder.findRequiredView(source, R.id.btn_tab1, "field 'tab1View'");
    target.tab1View = (RadioButton) finder.castView(view, R.id.btn_tab1, "field 'tab1View'");
    view = finder.findRequiredView(source, R.id.btn_tab2, "field 'tab2View'");
    target.tab2View = (RadioButton) finder.castView(view, R.id.btn_tab2, "field 'tab2View'");
    view = finder.findRequiredView(source, R.id.ImageView, "field 'mTabLine'");
    target.mTabLine = (ImageView) finder.castView(view, R.id.ImageView, "field 'mTabLine'");
    view = finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
    target.viewPager = (ViewPager) finder.castView(view, R.id.viewpager, "field 'viewPager'");
  }

  @Override public void unbind(T target) {
    target.mRadioGroup = null;
    target.tab1View = null;
    target.tab2View = null;
    target.mTabLine = null;
    target.viewPager = null;
  }
}
