/* Stand-in for the XG (Tencent) push SDK's XGPushManager (not served): no push server. registerPush
 * answers onSuccess(token, 0) on the main looper with this install's token (see XGPushConfig); the
 * notification callback and default builder are only stored. */
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class XGPushManager {

    static XGCustomPushNotificationBuilder defaultBuilder;
    static XGPushNotifactionCallback notifactionCallback;

    /**
     * Never calls onFail; the real call can fail and report an error code through that callback.
     */
    public static void registerPush(Context context, final XGIOperateCallback callback) {
        final String token = XGPushConfig.makeToken(context.getApplicationContext());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(token, 0);
            }
        });
    }

    public static void setDefaultNotificationBuilder(Context context, XGCustomPushNotificationBuilder builder) {
        defaultBuilder = builder;
    }

    public static void setNotifactionCallback(XGPushNotifactionCallback callback) {
        notifactionCallback = callback;
    }

    public static void onActivityStoped(Activity activity) {
    }
}
