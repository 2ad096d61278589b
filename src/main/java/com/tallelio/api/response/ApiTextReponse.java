/*
 * Extends the async-http text handler with one untyped user-data slot. setUserData fills the slot
 * and getUserData returns it unchanged. updateUserDataModelFail hands the slot, with a list
 * adapter, to the same ApiJsonResponse.markFail that the JSON handler uses.
 */
package com.tallelio.api.response;

import android.widget.BaseAdapter;

import com.loopj.android.http.TextHttpResponseHandler;

/**
 * A text handler (uploads answer with the envelope as text) that carries user data like
 * ApiJsonResponse.
 */
public abstract class ApiTextReponse extends TextHttpResponseHandler {
    /**
     * Null until setUserData is called; no code here checks or copies it.
     */
    private Object userData;

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    public Object getUserData() {
        return userData;
    }

    public void updateUserDataModelFail(BaseAdapter adapter) {
        ApiJsonResponse.markFail(userData, adapter);
    }
}
