/* Stand-in for the Yuntongxun ECSDK's ECMessageBody (not served): the supertype of message bodies. */
package com.yuntongxun.ecsdk;

public abstract class ECMessageBody {
}
