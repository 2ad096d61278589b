/*
 * Wraps one WeChat SDK BaseResp so it can be handed to listeners.
 */
package com.tallelio.event;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class WXPayEvent {
    public BaseResp resp;
}
