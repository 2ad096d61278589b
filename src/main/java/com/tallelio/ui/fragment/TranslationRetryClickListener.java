/*
 * Retry handler for the translation list. It sets the error layout to type 2 and calls
 * TranslationFragment.requestData, whose reply sets the next state.
 */
package com.tallelio.ui.fragment;

import android.view.View;

class TranslationRetryClickListener implements View.OnClickListener {
    final TranslationFragment fragment;

    TranslationRetryClickListener(TranslationFragment f) {
        this.fragment = f;
    }

    public void onClick(View v) {
        fragment.mErrorLayout.setErrorType(2);
        TranslationFragment.requestData(fragment);
    }
}
