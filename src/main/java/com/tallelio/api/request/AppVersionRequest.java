/*
 * Sends the app key, channel, version code and version name to the version check endpoint as a
 * Context-bound post. The reply goes to the caller's handler.
 */
package com.tallelio.api.request;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallelio.api.ApiHttpClient;

public class AppVersionRequest {

    /**
     * 检测新版本信息*
     */
    public void checkVersionInfo(Context context, String appkey, String channel, int verCode, String verName, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("appkey", appkey);
        // verCode goes out as an int and verName as a string.
        params.put("version_code", verCode);
        params.put("version_name", verName);
        params.put("channel", channel);
        String url = "app_version/check_version_info";
        ApiHttpClient.post(context, url, params, handler);
    }

}
