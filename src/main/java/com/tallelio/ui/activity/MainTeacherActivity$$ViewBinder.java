/*
 * Fills MainTeacherActivity's bound fields by looking up each view by id in the given source and
 * casting it to the field's type. It also routes clicks on the match button to onMatch through a
 * debouncing listener. unbind sets the same five fields back to null.
 */
package com.tallelio.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.tallelio.R;

public class MainTeacherActivity$$ViewBinder<T extends MainTeacherActivity> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails with the quoted description when the id is absent, so all five
        // views must exist in the layout.
        view = finder.findRequiredView(source, R.id.swipe_ly, "field 'swRefreshLayout'");
        target.swRefreshLayout = finder.castView(view, R.id.swipe_ly, "field 'swRefreshLayout'");
        view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
        target.listView = finder.castView(view, R.id.listView, "field 'listView'");
        view = finder.findRequiredView(source, R.id.error_layout, "field 'mErrorLayout'");
        target.mErrorLayout = finder.castView(view, R.id.error_layout, "field 'mErrorLayout'");
        view = finder.findRequiredView(source, R.id.tier, "field 'tier'");
        // tier is declared as a plain View, so it is stored without a cast.
        target.tier = view;
        view = finder.findRequiredView(source, R.id.btn_match, "field 'btnMatch' and method 'onMatch'");
        target.btnMatch = finder.castView(view, R.id.btn_match, "field 'btnMatch'");
        // The debouncing wrapper keeps a fast double tap from calling onMatch twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(
                    android.view.View p0
            ) {
                target.onMatch();
            }
        });
    }

    /**
     * The activity's response handlers test swRefreshLayout and listView for null, which guards
     * them against replies that arrive after these fields are cleared.
     */
    @Override public void unbind(T target) {
        target.swRefreshLayout = null;
        target.listView = null;
        target.mErrorLayout = null;
        target.tier = null;
        target.btnMatch = null;
    }
}
