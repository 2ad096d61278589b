/*
 * Handles each notification the push library delivers: it logs the notification with its title,
 * content and custom content, then lets the library show it unchanged.
 */
package com.tallelio.ui.activity;

import com.tallelio.util.TLog;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushNotifactionCallback;

class NotificationCallback implements XGPushNotifactionCallback {

    /**
     * The task argument is accepted but never stored or used.
     */
    NotificationCallback(RegisterSuccessTask task) {
    }

    @Override
    public void handleNotify(XGNotifaction xGNotifaction) {
        TLog.log("处理信鸽通知：" + xGNotifaction);
        // 获取标签、内容、自定义内容
        String title = xGNotifaction.getTitle();
        String content = xGNotifaction.getContent();
        String customContent = xGNotifaction.getCustomContent();
        TLog.log("title:" + title + " content:" + content + "customContent:"
                + customContent);
        // 弹出通知
        xGNotifaction.doNotify();
    }

}
