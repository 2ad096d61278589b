/*
 * Holds the token calls plus the startup, language, home and recommendation calls. The two token
 * overloads send fixed values under keys "a", "b" and "c" to the path "sabc". ApiHttpClient posts
 * that path without access_token, while the other calls get the usual token handling.
 */
package com.tallelio.api.request;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallelio.AppContext;
import com.tallelio.api.ApiHttpClient;

public class CommonRequest {
    /**
     * ApiHttpClient's Context post overload calls this form, so its token fetch is tied to that
     * Context.
     */
    public void token(Context ctx, AsyncHttpResponseHandler handler) {
        String client_id = "TWpJd01ERTVPREF5";
        String client_secret = "TUROwc9kMLjXknrpNIXhdb4NSt6YI5FrXkaODImwFKZJgw90XJKAe15hEH9=";
        String grant_type = "WTJ4cFpXNTBYMk55WldSbGJuUnBZV3h6";
        RequestParams params = new RequestParams();
        params.put("b", client_id);
        params.put("a", grant_type);
        params.put("c", client_secret);
        String url = "sabc";
        ApiHttpClient.post(ctx, url, params, handler);
    }

    /**
     * 获取token
     */
    public void token(AsyncHttpResponseHandler handler) {
        String client_id = "TWpJd01ERTVPREF5";
        String client_secret = "TUROwc9kMLjXknrpNIXhdb4NSt6YI5FrXkaODImwFKZJgw90XJKAe15hEH9=";
        String grant_type = "WTJ4cFpXNTBYMk55WldSbGJuUnBZV3h6";
        RequestParams params = new RequestParams();
        params.put("b", client_id);
        params.put("a", grant_type);
        params.put("c", client_secret);
        String url = "sabc";
        ApiHttpClient.post(url, params, handler);
    }

    /**
     * 课程语种
     */
    public void getLanguages(AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        String url = "translation/get_languages";
        ApiHttpClient.post(url, params, handler);
    }

    /**
     * 初始化,获取配置信息
     */
    public void init(String imei, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // last_access_time is read from AppContext, falling back to an empty default when nothing
        // is stored.
        params.add("last_access_time", AppContext.get("last_access_time", ""));
        params.add("imei", imei);
        String url = "common/init";
        ApiHttpClient.post(url, params, handler);
    }

    /**
     * 获取主页信息*
     */
    public void index(Context ctx, String uid, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // uid is sent only when non-empty; TextUtils.isEmpty treats null as empty too.
        if (!TextUtils.isEmpty(uid)) {
            params.put("uid", uid);
        }
        // has_record_theme is always sent as "1".
        params.put("has_record_theme", "1");
        String url = "common/index";
        ApiHttpClient.post(ctx, url, params, handler);
    }

    /**
     * 获取推荐课程信息*
     */
    public void recommendCourseInfo(String uid, int type, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        if (!TextUtils.isEmpty(uid)) {
            params.put("uid", uid);
        }
        params.put("type", type);
        String url = "common/recommend_course_info";
        ApiHttpClient.post(url, params, handler);
    }
}
