/* Stand-in for the Yuntongxun ECSDK's VideoRatio (not served): used only as a callback parameter type;
 * the stand-in never sends one. */
package com.yuntongxun.ecsdk;

public class VideoRatio {
}
