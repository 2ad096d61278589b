/* Stand-in for the XG (Tencent) push SDK's XGCustomPushNotificationBuilder (not served): the sound,
 * defaults and flags that XGNotifaction.doNotify puts on its notification. */
package com.tencent.android.tpush;

import android.net.Uri;

public class XGCustomPushNotificationBuilder {

    Uri sound;
    int defaults;
    int flags;

    public XGCustomPushNotificationBuilder setSound(Uri sound) {
        this.sound = sound;
        return this;
    }

    public XGCustomPushNotificationBuilder setDefaults(int defaults) {
        this.defaults = defaults;
        return this;
    }

    public XGCustomPushNotificationBuilder setFlags(int flags) {
        this.flags = flags;
        return this;
    }
}
