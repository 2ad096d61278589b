/* Stand-in for the Yuntongxun ECSDK's VoipMediaChangedInfo (not served): used only as a callback
 * parameter type; the stand-in never sends one. */
package com.yuntongxun.ecsdk;

public class VoipMediaChangedInfo {
}
