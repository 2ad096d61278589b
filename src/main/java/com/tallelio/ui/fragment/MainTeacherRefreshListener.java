/*
 * Pull-to-refresh handler for the teacher list. It shows the spinner and calls requestData;
 * MainTeacherListApiResponse.onFinish hides the spinner again.
 */
package com.tallelio.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;

class MainTeacherRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final MainTeacherFragment fragment;

    MainTeacherRefreshListener(MainTeacherFragment f) {
        this.fragment = f;
    }

    public void onRefresh() {
        fragment.swRefreshLayout.setRefreshing(true);
        fragment.requestData();
    }
}
