/* Stand-in for the Tencent live video SDK's TXRtmpApi (not served): only the version query, which has no
 * SDK version to report. */
package com.tencent.rtmp;

public class TXRtmpApi {

    public static int[] getSDKVersion() {
        return new int[0];
    }
}
