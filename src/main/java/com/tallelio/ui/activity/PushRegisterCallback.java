/*
 * Receives the result of push registration and moves it onto the activity's UI thread: success
 * runs RegisterSuccessTask, and failure runs RegisterFailTask with the error code.
 */
package com.tallelio.ui.activity;

import com.tencent.android.tpush.XGIOperateCallback;

class PushRegisterCallback implements XGIOperateCallback {
    final MainActivity activity;

    PushRegisterCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object data, int flag) {
        activity.runOnUiThread(new RegisterSuccessTask(this));
    }

    @Override
    public void onFail(Object data, int code, String msg) {
        activity.runOnUiThread(new RegisterFailTask(this, code));
    }
}
