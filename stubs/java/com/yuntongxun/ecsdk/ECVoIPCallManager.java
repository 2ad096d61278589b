/* Stand-in for the Yuntongxun ECSDK's ECVoIPCallManager (not served): in-process call signalling, no
 * audio. makeCall to someone else reports PROCEEDING then ALERTING; makeCall to the logged-in user (a test
 * playing the caller) instead fires the PendingIntent set with ECDevice.setPendingIntent, with the extras
 * "com.ccp.phone.callId" and "com.ccp.phone.caller". acceptCall reports ANSWERED; releaseCall and
 * rejectCall report RELEASED once and end the call. Events reach the OnVoIPListener on the main looper;
 * calls on unknown or ended call ids do nothing. */
package com.yuntongxun.ecsdk;

import android.app.PendingIntent;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class ECVoIPCallManager {

    public enum CallType {
        VOICE
    }

    public enum ECCallState {
        ECCALL_PROCEEDING, ECCALL_ALERTING, ECCALL_ANSWERED, ECCALL_FAILED, ECCALL_RELEASED
    }

    public static class VoIPCall {
        public String callId;
        public ECCallState callState;
        public int reason;
    }

    public interface OnVoIPListener {
        void onCallEvents(VoIPCall voipCall);

        void onSwitchCallMediaTypeRequest(String callId, CallType callType);

        void onSwitchCallMediaTypeResponse(String callId, CallType callType);

        void onVideoRatioChanged(VideoRatio videoRatio);

        void onMediaDestinationChanged(VoipMediaChangedInfo info);

        void onDtmfReceived(String callId, char dtmf);
    }

    public interface OnMakeCallBackListener {
        void onMakeCallback(ECError error, String caller, String called);
    }

    private final Set<String> calls = new HashSet<String>();
    private OnVoIPListener listener;

    ECVoIPCallManager() {
    }

    public void setOnVoIPCallListener(OnVoIPListener listener) {
        this.listener = listener;
    }

    public String makeCall(CallType type, String to) {
        final String callId = UUID.randomUUID().toString();
        calls.add(callId);
        final String me = ECDevice.userId;
        if (me != null && me.equals(to)) {
            ECDevice.post(new Runnable() {
                @Override
                public void run() {
                    PendingIntent pendingIntent = ECDevice.pendingIntent;
                    if (pendingIntent == null) {
                        return;
                    }
                    Intent extras = new Intent();
                    extras.putExtra("com.ccp.phone.callId", callId);
                    extras.putExtra("com.ccp.phone.caller", me);
                    try {
                        pendingIntent.send(ECDevice.context, 0, extras);
                    } catch (PendingIntent.CanceledException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            event(callId, ECCallState.ECCALL_PROCEEDING, 0);
            event(callId, ECCallState.ECCALL_ALERTING, 0);
        }
        return callId;
    }

    public void acceptCall(String callId) {
        if (calls.contains(callId)) {
            event(callId, ECCallState.ECCALL_ANSWERED, 0);
        }
    }

    public void releaseCall(String callId) {
        if (calls.remove(callId)) {
            event(callId, ECCallState.ECCALL_RELEASED, 0);
        }
    }

    public void rejectCall(String callId, int reason) {
        if (calls.remove(callId)) {
            event(callId, ECCallState.ECCALL_RELEASED, reason);
        }
    }

    private void event(String callId, ECCallState state, int reason) {
        final VoIPCall call = new VoIPCall();
        call.callId = callId;
        call.callState = state;
        call.reason = reason;
        ECDevice.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCallEvents(call);
                }
            }
        });
    }
}
