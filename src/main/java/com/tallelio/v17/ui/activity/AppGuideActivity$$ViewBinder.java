/*
 * Binds AppGuideActivity's ViewPager and CircleIndicator from the layout into its fields and nulls
 * them on unbind; each id is required, so a missing view fails bind with the quoted description.
 */
package com.tallelio.v17.ui.activity;

import android.view.View;

import com.tallelio.R;

public class AppGuideActivity$$ViewBinder<T extends com.tallelio.v17.ui.activity.AppGuideActivity> implements butterknife.ButterKnife.ViewBinder<T> {
    @Override public void bind(final butterknife.ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
        target.viewPager = finder.castView(view, R.id.viewpager, "field 'viewPager'");
        view = finder.findRequiredView(source, R.id.indicator, "field 'indicator'");
        target.indicator = finder.castView(view, R.id.indicator, "field 'indicator'");
    }
    @Override public void unbind(T target) {
        target.viewPager = null;
        target.indicator = null;
    }
}
