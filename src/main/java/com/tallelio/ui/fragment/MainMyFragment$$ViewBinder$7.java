/*
 * Forwards a click on the bound view to the fragment's onMenu5 handler; the debouncing base class
 * drops repeat clicks that arrive while an earlier one is pending.
 */
package com.tallelio.ui.fragment;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class MainMyFragment$$ViewBinder$7 extends DebouncingOnClickListener {
    final MainMyFragment$$ViewBinder binder;
    final MainMyFragment target;

    MainMyFragment$$ViewBinder$7(MainMyFragment$$ViewBinder binder, MainMyFragment target) {
        this.binder = binder;
        this.target = target;
    }

    @Override
    public void doClick(View view) {
        this.target.onMenu5();
    }
}
