/* Stand-in for the WeChat SDK's constants.Build (not served): the lowest WeChat API level that pays. */
package com.tencent.mm.sdk.constants;

public final class Build {

    public static final int PAY_SUPPORTED_SDK_INT = 0x21020001;

    private Build() {
    }
}
