/*
 * Pull-to-refresh handler for the notification list. It shows the spinner and calls requestData;
 * MainNoficationListApiResponse.onFinish hides the spinner again.
 */
package com.tallelio.ui.fragment;

import android.support.v4.widget.SwipeRefreshLayout;

class MainNoficationRefreshListener implements SwipeRefreshLayout.OnRefreshListener {
    final MainNoficationFragment fragment;

    MainNoficationRefreshListener(MainNoficationFragment f) {
        this.fragment = f;
    }

    public void onRefresh() {
        fragment.swRefreshLayout.setRefreshing(true);
        fragment.requestData();
    }
}
