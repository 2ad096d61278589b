/* Stand-in for the XG (Tencent) push SDK's XGPushNotifactionCallback (not served): handles a push. */
package com.tencent.android.tpush;

public interface XGPushNotifactionCallback {

    void handleNotify(XGNotifaction notifaction);
}
