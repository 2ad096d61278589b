/*
 * Retry handler for the teacher list. It sets the error layout to type 2 and requests the data
 * again.
 */
package com.tallelio.ui.fragment;

import android.view.View;

class MainTeacherRetryClickListener implements View.OnClickListener {
    final MainTeacherFragment fragment;

    MainTeacherRetryClickListener(MainTeacherFragment f) {
        this.fragment = f;
    }

    public void onClick(View v) {
        fragment.mErrorLayout.setErrorType(2);
        fragment.requestData();
    }
}
