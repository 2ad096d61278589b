/* Stand-in for the XG (Tencent) push SDK's XGPushService (not served): an empty Service (no push
 * connection); the app starts it after registering. Must be declared in the manifest. */
package com.tencent.android.tpush.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class XGPushService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
