/* Stand-in for the Yuntongxun ECSDK's ECInitParams (not served): the login parameters, kept in a map. */
package com.yuntongxun.ecsdk;

import android.text.TextUtils;

import java.util.HashMap;

public class ECInitParams {

    public enum LoginMode {
        AUTO, FORCE_LOGIN
    }

    public enum LoginAuthType {
        NORMAL_AUTH
    }

    private final HashMap<String, Object> params = new HashMap<String, Object>();

    private ECInitParams() {
    }

    public static ECInitParams createParams() {
        return new ECInitParams();
    }

    public void reset() {
        params.clear();
    }

    public HashMap<String, Object> getInitParams() {
        return params;
    }

    public void setUserid(String userid) {
        params.put("userid", userid);
    }

    public String getUserid() {
        return (String) params.get("userid");
    }

    public void setAppKey(String appKey) {
        params.put("appkey", appKey);
    }

    public void setToken(String token) {
        params.put("token", token);
    }

    public void setAuthType(LoginAuthType authType) {
        params.put("authtype", authType);
    }

    public void setMode(LoginMode mode) {
        params.put("mode", mode);
    }

    /** True when the user id, app key and token are all non-empty. */
    public boolean validate() {
        return !TextUtils.isEmpty(getUserid()) && !TextUtils.isEmpty((String) params.get("appkey"))
                && !TextUtils.isEmpty((String) params.get("token"));
    }
}
