/* Stand-in for the Yuntongxun ECSDK's ECError (not served): a result code (200 = success) and its text. */
package com.yuntongxun.ecsdk;

public class ECError {

    public int errorCode;
    public String errorMsg;

    public ECError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }
}
