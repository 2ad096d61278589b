/*
 * Wraps the SDK's VoIP call and setup managers in static methods backed by one lazily created
 * instance. Building the instance fetches both managers from SDKCoreHelper and registers
 * SubVoIPCallback. The callback turns each call-state change into a RealAudioEvent on the default
 * EventBus for the call screens, and clears AppContext.currentCallId when a call ends or fails.
 * The static wrappers dial, accept, reject or release calls by id and read or toggle mute and
 * loudspeaker; apart from makeCall, each one logs instead of calling when its manager is null.
 * release drops the instance, so the next getInstance builds a new one and registers its listener
 * again.
 */
package com.yuntongxun;

import com.tallelio.AppContext;
import com.tallelio.event.RealAudioEvent;
import com.tallelio.util.TLog;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.ECVoIPSetupManager;
import com.yuntongxun.ecsdk.VideoRatio;
import com.yuntongxun.ecsdk.VoIPCallUserInfo;
import com.yuntongxun.ecsdk.VoipMediaChangedInfo;

import de.greenrobot.event.EventBus;

public class VoIPCallHelper implements ECVoIPCallManager.OnMakeCallBackListener {

    /**
     * Fetched once in the constructor; every call operation below goes through it.
     */
    private ECVoIPCallManager callMgr = null;
    private ECVoIPSetupManager setupMgr;
    private ECVoIPCallManager.VoIPCall mCallEntry;

    protected static VoIPCallUserInfo mUserInfo;
    public static boolean mHandlerVideoCall = false;

    /**
     * Updated on each call event and read by isHoldingCall; false until the first event arrives.
     */
    private boolean isCalling = false;

    /**
     * Returns the id the SDK assigns to the new call; callers keep it to release or track the
     * call.
     */
    public static String makeCall(ECVoIPCallManager.CallType callType, String number) {
        if (getInstance().callMgr == null) {
            TLog.log("实时语音没有初始化");
        }
        return getInstance().callMgr.makeCall(callType, number);
    }

    private SubVoIPCallback mVoIPCallback = new SubVoIPCallback();

    /**
     * Left empty; call progress is handled in SubVoIPCallback.
     */
    @Override
    public void onMakeCallback(ECError error, String caller, String called) {

    }

    private class SubVoIPCallback implements ECVoIPCallManager.OnVoIPListener {

        /**
         * Maps each SDK call state to an event message and any side effect, then posts the event;
         * subscribers use its state to decide whether to close.
         */
        @Override
        public void onCallEvents(ECVoIPCallManager.VoIPCall callRequest) {
            TLog.log("onCallEvents " + callRequest.callState + "===" + callRequest.reason);

            // Set before the switch, so any state other than ANSWERED, including ones that fall to
            // default, clears the flag.
            isCalling = (callRequest.callState == ECVoIPCallManager.ECCallState.ECCALL_ANSWERED);
            RealAudioEvent event = new RealAudioEvent();
            event.state = callRequest.callState;
            switch (callRequest.callState) {
                case ECCALL_PROCEEDING:
                    // 呼叫进展
                    event.msg = "呼叫中";
                    break;
                case ECCALL_ALERTING:
                    // 提醒，即被叫响铃
                    event.msg = "等待对方接听";
                    break;
                case ECCALL_ANSWERED:
                    // 应答，即被叫接听
                    ECDevice.getECVoIPSetupManager().enableLoudSpeaker(true);
                    event.msg = "接受了呼叫应答";

                    break;
                case ECCALL_RELEASED:
                    // 通话结束，释放当前通话
                    event.msg = "呼叫已取消";
                    // Releases the id the call screens stored, not an id taken from callRequest,
                    // then clears it so no stale id remains.
                    SDKCoreHelper.getVoIPCallManager().releaseCall(AppContext.currentCallId);
                    AppContext.currentCallId = "";
                    break;
                case ECCALL_FAILED:

                    // 失败原因
                    event.msg = AppContext.resources().getString(CallFailReason.getCallFailReason(callRequest.reason));

                    AppContext.currentCallId = "";
                    AppContext.showToast("语音通话失败[" + callRequest.reason + "]");
                    break;
                default:
                    // Other states still post an event, with message "error", so subscribers see
                    // every transition.
                    event.msg = "error";
                    break;
            }
            TLog.log(event.msg);
            EventBus.getDefault().post(event);
        }

        @Override
        public void onSwitchCallMediaTypeRequest(String callid,
                                                 ECVoIPCallManager.CallType callType) {
            TLog.log("onSwitchCallMediaTypeRequest");
        }

        @Override
        public void onSwitchCallMediaTypeResponse(String callid,
                                                  ECVoIPCallManager.CallType callType) {
            TLog.log("onSwitchCallMediaTypeResponse");
        }

        @Override
        public void onVideoRatioChanged(VideoRatio ratio) {
            TLog.log("onVideoRatioChanged");
        }

        @Override
        public void onMediaDestinationChanged(VoipMediaChangedInfo changedInfo) {

        }

        @Override
        public void onDtmfReceived(String callid, char dtmf) {

        }
    }

    /**
     * Registering here means SubVoIPCallback receives call events once getInstance has first been
     * called.
     */
    private VoIPCallHelper() {
        callMgr = SDKCoreHelper.getVoIPCallManager();
        setupMgr = SDKCoreHelper.getVoIPSetManager();
        callMgr.setOnVoIPCallListener(mVoIPCallback);
    }

    public static void setUserInfo() {
        // With nobody logged in, mUserInfo keeps its previous value.
        if (AppContext.isLogin()) {
            TLog.log("username " + AppContext.getName() + " , userphone " + AppContext.getUid());
            // The built object is stored in the static user info field.
            VoIPCallUserInfo userInfo = new VoIPCallUserInfo();
            userInfo.setNickName(AppContext.getName());
            userInfo.setPhoneNumber(AppContext.getUid());
            mUserInfo = userInfo;
        }
    }

    /**
     * 是否开启静音
     */
    public static boolean getMute() {
        // Returns false when no setup manager exists, so false can also mean the status is
        // unknown.
        if (getInstance().setupMgr == null) {
            TLog.log("get mute error : CallSetInterface null");
            return false;
        } else {
            return getInstance().setupMgr.getMuteStatus();
        }
    }

    /**
     * 是否开启免提
     */
    public static boolean getHandFree() {
        // Returns false when no setup manager exists, just like getMute.
        if (getInstance().setupMgr == null) {
            TLog.log("get hand free error : CallSetInterface null");
            return false;
        } else {
            return getInstance().setupMgr.getLoudSpeakerStatus();
        }
    }

    /**
     * 开启或关闭静音
     */
    public static void setMute() {
        if (getInstance().setupMgr == null) {
            TLog.log("set mute error : CallSetInterface null");
        } else {
            // Toggles the mute state by setting the opposite of the current one, so two calls
            // restore the original state.
            getInstance().setupMgr.setMute(!getInstance().setupMgr.getMuteStatus());
        }
    }

    /**
     * 释放免提和静音
     */
    public static void releaseMuteAndHandFree() {
        if (getInstance().setupMgr == null) {
            TLog.log("set mute error : CallSetInterface null");
        } else {
            // Sets both off directly instead of toggling, so repeated calls leave them off.
            getInstance().setupMgr.setMute(false);
            getInstance().setupMgr.enableLoudSpeaker(false);
        }
    }

    /**
     * 开启或关闭扬声器
     */
    public static void setHandFree() {
        if (getInstance().setupMgr == null) {
            TLog.log("set hand free error : CallSetInterface null");
        } else {
            // Toggles the loudspeaker the same way setMute toggles mute.
            getInstance().setupMgr.enableLoudSpeaker(!getInstance().setupMgr.getLoudSpeakerStatus());
        }
    }

    /**
     * 结束通话
     */
    public static void releaseCall(String callId) {
        if (getInstance().callMgr == null) {
            TLog.log("release call error : ECVoIPCallManager null");
        } else {
            // Hangs up the call with this id; VoIPCallActivity uses it for cancel and timeout.
            getInstance().callMgr.releaseCall(callId);
        }
    }

    /**
     * 直接开始接听
     */
    public static void acceptCall(String callId) {
        if (getInstance().callMgr == null) {
            TLog.log("accept call error : ECVoIPCallManager null");
        } else {
            // Answers the incoming call with this id; VoIPAnswerActivity calls it from its answer
            // button.
            getInstance().callMgr.acceptCall(callId);
        }
    }

    public static void rejectCall(String callId) {
        if (getInstance().callMgr == null) {
            TLog.log("reject call error : ECVoIPCallManager null");
        } else {
            // The second argument is a fixed reason code passed to the SDK as is.
            getInstance().callMgr
                    .rejectCall(callId, 175486);
        }
    }

    public static boolean isHoldingCall() {
        // Reflects only the last event SubVoIPCallback handled.
        return getInstance().isCalling;
    }


    private static VoIPCallHelper ourInstance;

    public static VoIPCallHelper getInstance() {
        // The first use builds the instance, which also fetches the managers and registers the
        // callback.
        if (ourInstance == null) {
            ourInstance = new VoIPCallHelper();
        }
        return ourInstance;
    }

    public void release() {
        // Clears only the static reference; the next getInstance constructs a new helper that
        // registers its own callback.
        ourInstance = null;
    }
}
