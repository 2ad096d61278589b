/*
 * ButterKnife debouncing click listener for the first logged-out image on the notification
 * fragment. It forwards each accepted click, with its view, to target.onUnloginImage1 and
 * suppresses rapid repeats.
 */
package com.tallelio.ui.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class UnloginImage1ClickListener extends DebouncingOnClickListener {
    final MainNoficationFragment$$ViewBinder binder;
    final MainNoficationFragment target;

    UnloginImage1ClickListener(MainNoficationFragment$$ViewBinder binder, MainNoficationFragment target) {
        this.binder = binder;
        this.target = target;
    }

    public void doClick(View v) {
        this.target.onUnloginImage1(v);
    }
}
