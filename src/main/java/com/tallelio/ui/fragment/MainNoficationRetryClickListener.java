/*
 * Retry handler for the notification list. It sets the error layout to type 2 and requests the
 * data again; the list reply then sets the layout's next state.
 */
package com.tallelio.ui.fragment;

import android.view.View;

class MainNoficationRetryClickListener implements View.OnClickListener {
    final MainNoficationFragment fragment;

    MainNoficationRetryClickListener(MainNoficationFragment f) {
        this.fragment = f;
    }

    public void onClick(View v) {
        fragment.mErrorLayout.setErrorType(2);
        fragment.requestData();
    }
}
