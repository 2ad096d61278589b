/* Stand-in for the Yuntongxun ECSDK's ECMessageNotify (not served): used only as a type; the stand-in
 * never sends one. */
package com.yuntongxun.ecsdk.im;

public class ECMessageNotify {
}
