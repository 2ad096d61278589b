/*
 * Carries a call state from the SDK's ECVoIPCallManager together with a text message.
 */
package com.tallelio.event;

import com.yuntongxun.ecsdk.ECVoIPCallManager;

public class RealAudioEvent {
    public ECVoIPCallManager.ECCallState state;
    public String msg;
}
