/*
 * Broadcast receiver whose onReceive is empty, so any broadcast delivered to it does nothing.
 */
package com.tallelio.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
