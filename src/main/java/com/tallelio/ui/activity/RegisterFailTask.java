/*
 * Logs a failed push registration, turning the stored error code into text with
 * MainActivity.getRegisterErrorMessage; the callback argument is not kept.
 */
package com.tallelio.ui.activity;

import com.tallelio.util.TLog;

class RegisterFailTask implements Runnable {

    final int code;

    RegisterFailTask(PushRegisterCallback callback, int code) {
        this.code = code;
    }

    @Override
    public void run() {
        TLog.log("XGPushManager 注册失败:" + MainActivity.getRegisterErrorMessage(code));
    }

}
