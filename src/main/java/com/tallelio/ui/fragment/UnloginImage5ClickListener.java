/*
 * ButterKnife debouncing click listener for the fifth logged-out image on the notification
 * fragment. It forwards each accepted click, with its view, to target.onUnloginImage5 and
 * suppresses rapid repeats.
 */
package com.tallelio.ui.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class UnloginImage5ClickListener extends DebouncingOnClickListener {
    final MainNoficationFragment$$ViewBinder binder;
    final MainNoficationFragment target;

    UnloginImage5ClickListener(MainNoficationFragment$$ViewBinder binder, MainNoficationFragment target) {
        this.binder = binder;
        this.target = target;
    }

    public void doClick(View v) {
        this.target.onUnloginImage5(v);
    }
}
