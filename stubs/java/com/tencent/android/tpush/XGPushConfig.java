/* Stand-in for the XG (Tencent) push SDK's XGPushConfig (not served): the device token, made once per
 * install by XGPushManager.registerPush and kept in SharedPreferences; null before the first registration. */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class XGPushConfig {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("xg_push_stand_in", Context.MODE_PRIVATE);
    }

    public static String getToken(Context context) {
        return prefs(context).getString("token", null);
    }

    static String makeToken(Context context) {
        String token = getToken(context);
        if (token == null) {
            // A random dashless UUID made locally, where the XG SDK receives its token from its
            // servers.
            token = UUID.randomUUID().toString().replace("-", "");
            prefs(context).edit().putString("token", token).commit();
        }
        return token;
    }
}
