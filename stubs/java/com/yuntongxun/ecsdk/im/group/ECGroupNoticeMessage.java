/* Stand-in for the Yuntongxun ECSDK's ECGroupNoticeMessage (not served): used only as a type; the
 * stand-in never sends one. */
package com.yuntongxun.ecsdk.im.group;

public class ECGroupNoticeMessage {
}
