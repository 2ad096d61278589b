/*
 * Wraps one group notice message object from the messaging SDK.
 */
package com.tallelio.event;

import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

public class ReceiveGroupEvent {
    public ECGroupNoticeMessage notice;
}
