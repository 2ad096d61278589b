/*
 * Runs on the UI thread after push registration succeeds. It starts the push service, installs
 * NotificationCallback for incoming notifications, and reports the device's push token to the
 * server for the current user.
 */
package com.tallelio.ui.activity;

import android.content.Context;
import android.content.Intent;

import com.tallelio.AppContext;
import com.tallelio.api.HttpApi;
import com.tallelio.util.TLog;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.service.XGPushService;

class RegisterSuccessTask implements Runnable {
    final PushRegisterCallback callback;

    RegisterSuccessTask(PushRegisterCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        TLog.log("XGPushManager 注册成功");
        //注册成功后再启动service
        Context c = callback.activity.getApplicationContext();
        Intent service = new Intent(c, XGPushService.class);
        c.startService(service);

        XGPushManager.setNotifactionCallback(new NotificationCallback(this));

        // The token is cached in the shared AppContext.pushToken, and that same value is sent with
        // the current uid.
        AppContext.pushToken = XGPushConfig.getToken(AppContext.context());
        //更新token
        HttpApi.user.saveToken(AppContext.getUid(), AppContext.pushToken, new SaveTokenResponse(this));

    }
}
