/*
 * ButterKnife debouncing click listener for the second logged-out image on the notification
 * fragment. It forwards each accepted click, with its view, to target.onUnloginImage2 and
 * suppresses rapid repeats.
 */
package com.tallelio.ui.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class UnloginImage2ClickListener extends DebouncingOnClickListener {
    final MainNoficationFragment$$ViewBinder binder;
    final MainNoficationFragment target;

    UnloginImage2ClickListener(MainNoficationFragment$$ViewBinder binder, MainNoficationFragment target) {
        this.binder = binder;
        this.target = target;
    }

    public void doClick(View v) {
        this.target.onUnloginImage2(v);
    }
}
