/* Stand-in for the Yuntongxun ECSDK's OnChatReceiveListener (not served): the receiver of IM traffic.
 * In this stand-in only OnReceivedMessage is ever called (see ECChatManager.sendMessage). */
package com.yuntongxun.ecsdk;

import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

public interface OnChatReceiveListener {

    void OnReceivedMessage(ECMessage msg);

    void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage notice);

    void onReceiveMessageNotify(ECMessageNotify notify);

    void onServicePersonVersion(int version);

    void onReceiveDeskMessage(ECMessage msg);

    void onSoftVersion(String version, int updateMode);
}
