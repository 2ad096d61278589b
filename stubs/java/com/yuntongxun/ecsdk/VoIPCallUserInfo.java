/* Stand-in for the Yuntongxun ECSDK's VoIPCallUserInfo (not served): a caller's nick name and number. */
package com.yuntongxun.ecsdk;

public class VoIPCallUserInfo {

    private String nickName;
    private String phoneNumber;

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
