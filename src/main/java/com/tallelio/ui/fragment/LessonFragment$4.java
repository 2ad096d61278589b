package com.tallelio.ui.fragment;

import com.tallelio.AppContext;
import com.tallelio.api.response.ApiJsonResponse;

import org.json.JSONArray;

/**
 * Handler for the delete request; success needs no action because the row was already removed.
 */
class LessonFragment$4 extends ApiJsonResponse {
    final LessonFragment fragment;

    LessonFragment$4(LessonFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onApiSuccess(JSONArray response) {

    }

    @Override
    public void onStart() {
    }

    @Override
    public void onFinish() {
    }

    /**
     * On failure the row stays removed locally and only the message is shown.
     */
    @Override
    public void onApiFailure(int errorNo, String strMsg) {
        AppContext.showToast(fragment.getActivity(), strMsg);
    }
}
