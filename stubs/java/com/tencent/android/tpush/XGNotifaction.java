/* Stand-in for the XG (Tencent) push SDK's XGNotifaction (not served): one push's title, content and
 * custom content. doNotify posts it as a plain notification with NotificationManager, using the
 * builder set with XGPushManager.setDefaultNotificationBuilder if any. The stand-in creates none itself. */
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class XGNotifaction {

    private static int nextId = 1;

    private final Context context;
    private final String title;
    private final String content;
    private final String customContent;

    public XGNotifaction(Context context, String title, String content, String customContent) {
        this.context = context.getApplicationContext();
        this.title = title;
        this.content = content;
        this.customContent = customContent;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCustomContent() {
        return customContent;
    }

    public void doNotify() {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel("xg_push", "Push",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, "xg_push");
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setContentTitle(title).setContentText(content).setSmallIcon(context.getApplicationInfo().icon);
        XGCustomPushNotificationBuilder custom = XGPushManager.defaultBuilder;
        if (custom != null) {
            builder.setSound(custom.sound).setDefaults(custom.defaults);
        }
        Notification notification = builder.build();
        if (custom != null) {
            notification.flags |= custom.flags;
        }
        manager.notify(nextId++, notification);
    }
}
