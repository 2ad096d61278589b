/*
 * ButterKnife debouncing click listener for the teacher fragment's match button. It forwards each
 * accepted click to target.onMatch(), and the base class suppresses rapid repeat clicks.
 */
package com.tallelio.ui.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class MatchClickListener extends DebouncingOnClickListener {
    final MainTeacherFragment$$ViewBinder binder;
    final MainTeacherFragment target;

    MatchClickListener(MainTeacherFragment$$ViewBinder binder, MainTeacherFragment target) {
        this.binder = binder;
        this.target = target;
    }

    public void doClick(View v) {
        this.target.onMatch();
    }
}
