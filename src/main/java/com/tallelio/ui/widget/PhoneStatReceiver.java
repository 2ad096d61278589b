/*
 * Ends the app's current VoIP call through SDKCoreHelper when the phone places an outgoing call,
 * starts ringing, or goes off-hook after ringing. The call is released only when
 * AppContext.currentCallId is not the empty string. incomingFlag is static, so the ringing state
 * seen by one broadcast is still there for the next one.
 */
package com.tallelio.ui.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.tallelio.AppContext;
import com.tallelio.util.TLog;
import com.yuntongxun.SDKCoreHelper;

public class PhoneStatReceiver extends BroadcastReceiver {

    /**
     * Static so that the values outlive a single onReceive call, whichever receiver instance
     * handles the next broadcast.
     */
    static private boolean incomingFlag = false;
    static private String incoming_number = null;
    static private final String TAG = PhoneStatReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        // Any other action falls through to the call-state check below.
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            incomingFlag = false;
            if (!AppContext.currentCallId.equals("")) {
                SDKCoreHelper.getVoIPCallManager().releaseCall(AppContext.currentCallId);
                TLog.log("[Listener]通话中:");
            }
            String phoneNumber = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
        } else {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The state comes from TelephonyManager at the moment the broadcast is received, not
            // from the intent.
            switch (tm.getCallState()) {
                case TelephonyManager.CALL_STATE_RINGING:
                    incomingFlag = true;

                    incoming_number = intent.getStringExtra("incoming_number");
                    if (!AppContext.currentCallId.equals("")) {
                        SDKCoreHelper.getVoIPCallManager().releaseCall(AppContext.currentCallId);
                        TLog.log("[Listener]等待接电话:");
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // Off-hook after ringing means an incoming call was answered; an off-hook
                    // state reached without ringing releases nothing here.
                    if (incomingFlag) {
                        if (!AppContext.currentCallId.equals("")) {
                            SDKCoreHelper.getVoIPCallManager().releaseCall(AppContext.currentCallId);
                            TLog.log("[Listener]通话中:");
                        }
                    }
                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    if (incomingFlag) {
                    }
                    break;
            }
        }

    }
}
