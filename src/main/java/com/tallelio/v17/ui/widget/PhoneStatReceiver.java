/*
 * Ends the app's current VoIP call whenever the phone enters a regular call: an outgoing call, a
 * ringing incoming call, or an incoming call being answered. A non-empty AppContext.currentCallId
 * marks an active VoIP call, which releaseCall ends. The flag and number are static so they carry
 * over between separate onReceive calls.
 */
package com.tallelio.v17.ui.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.tallelio.AppContext;
import com.tallelio.util.TLog;
import com.yuntongxun.SDKCoreHelper;

/**
 * 监听挂断电话
 * 
 * 
 */
public class PhoneStatReceiver extends BroadcastReceiver {
	private static final String TAG = "PhoneStatReceiver";
	private static boolean incomingFlag = false;
	private static String incoming_number = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		/*如果是去电（拨出）*/
		if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
			incomingFlag = false;
			//挂断电话
			if (!AppContext.currentCallId.equals("")) {
				SDKCoreHelper.getVoIPCallManager().releaseCall(
						AppContext.currentCallId);
				TLog.log( "[Listener]通话中:");
			}
			String phoneNumber = intent
					.getStringExtra(Intent.EXTRA_PHONE_NUMBER);

		} else {/*如果是来电*/
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			switch (tm.getCallState()) {
			case TelephonyManager.CALL_STATE_RINGING:
				incomingFlag = true;

				incoming_number = intent.getStringExtra("incoming_number");
				//挂断电话
				if (!AppContext.currentCallId.equals("")) {
					SDKCoreHelper.getVoIPCallManager().releaseCall(
							AppContext.currentCallId);
					TLog.log( "[Listener]等待接电话:");
				}

				break;

			case TelephonyManager.CALL_STATE_OFFHOOK:
				// Only releases the call when an earlier RINGING broadcast set incomingFlag. An
				// outgoing call clears the flag, so an off-hook state after dialing out does
				// nothing here.
				if (incomingFlag) {
					//挂断电话
					if (!AppContext.currentCallId.equals("")) {
						SDKCoreHelper.getVoIPCallManager().releaseCall(
								AppContext.currentCallId);
						TLog.log( "[Listener]通话中:");
					}
				}
				break;

			// An idle state changes nothing.
			case TelephonyManager.CALL_STATE_IDLE:
				if (incomingFlag) {
				}
			}
		}
	}
}
