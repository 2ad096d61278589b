/*
 * Wraps one shared asynchronous HTTP client and sends requests to paths under the server root plus
 * "v1/". Every call adds an access_token parameter, except the token request itself. When the
 * stored token is empty, the get and post methods first ask HttpApi.common for a token. They store
 * it through AppContext, swap it into the captured params and only then send the original request;
 * otherwise they send at once. The client field must be set through setHttpClient before any
 * request or cancel, because every sender uses it directly.
 */
package com.tallelio.api;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallelio.AppContext;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.util.TLog;

import org.json.JSONObject;

public class ApiHttpClient {
    public final static String GET = "GET";
    public final static String POST = "POST";

    /**
     * Shared by every request method and by cancelAll; it stays null until setHttpClient assigns
     * it.
     */
    public static AsyncHttpClient client;

    public static AsyncHttpClient getHttpClient() {
        return client;
    }

    public static void setHttpClient(AsyncHttpClient c) {
        client = c;
    }

    /**
     * Cancels requests started with this context; the true flag asks the library to also interrupt
     * requests already running.
     */
    public static void cancelAll(Context context) {
        client.cancelRequests(context, true);
    }

    /**
     * Joins root, "v1/" and partUrl with no separator added, so the root must end in "/". For
     * example, root "R/" and partUrl "chat/create" give "R/v1/chat/create". Each built URL is
     * logged.
     */
    public static String getAbsoluteApiUrl(String partUrl) {
        String url = getServer("https://api.service.example/") + "v1/" + partUrl;
        Log.d("BASE_CLIENT", "request:" + url);
        return url;
    }

    /**
     * The server's root: the "tallelio.server" setting when it is given (the start command and the
     * tests point it at the API stand-in), otherwise the given default.
     */
    public static String getServer(String defaultRoot) {
        // Reads the system property on every call, so setting it changes the root for all later
        // requests.
        return System.getProperty("tallelio.server", defaultRoot);
    }

    public static void get(final String partUrl, AsyncHttpResponseHandler responseHandler) {
        // Starts from fresh empty params, so the only parameter sent is the access_token that the
        // next overload adds.
        RequestParams params = new RequestParams();
        get(partUrl, params, responseHandler);
    }

    /**
     * The same partUrl, params and handler are captured so the request can be replayed once the
     * token arrives. On token failure responseHandler gets that failure and its finish.
     */
    public static void get(final String partUrl, RequestParams params, final AsyncHttpResponseHandler responseHandler) {
        // add appends rather than replaces. When no token is stored, this adds an empty
        // access_token value, which the success path below removes and re-adds.
        params.add("access_token", AppContext.getToken());
        // params.has is always true right after the add above, so this branch runs exactly when no
        // token is stored yet.
        if (params.has("access_token") && TextUtils.isEmpty(AppContext.getToken())) {
            HttpApi.common.token(new ApiJsonResponse() {
                @Override
                public void onApiFailure(int statusCode, String error) {
                    TLog.log(error);
                    // On failure the caller's handler gets the status code with no headers, body
                    // or error. It then gets its finish message, so its finish callback still
                    // runs.
                    responseHandler.sendFailureMessage(statusCode, null, null, null);
                    responseHandler.sendFinishMessage();
                }

                @Override
                public void onApiSuccess(JSONObject response) {
                    // optString yields an empty string when the field is missing. In that case an
                    // empty token is stored and the request is sent with it, and the next call
                    // fetches a token again.
                    String access_token = response.optString("access_token");
                    AppContext.setToken(access_token);
                    // Removing first leaves a single access_token value, instead of the empty one
                    // added earlier plus the new one.
                    params.remove("access_token");
                    params.add("access_token", access_token);
                    client.get(getAbsoluteApiUrl(partUrl), params, responseHandler);
                    log("Request get " + partUrl);
                }
            });
        } else {
            client.get(getAbsoluteApiUrl(partUrl), params, responseHandler);
            log("Request get " + partUrl);
        }
    }

    /**
     * Same flow as the context-free get, but the request is tied to context so cancelAll(context)
     * can cancel it. The token fetch here uses the context-free token call.
     */
    public static void get(final Context context, final String partUrl, RequestParams params, final AsyncHttpResponseHandler responseHandler) {

        params.add("access_token", AppContext.getToken());
        if (params.has("access_token") && TextUtils.isEmpty(AppContext.getToken())) {
            HttpApi.common.token(new ApiJsonResponse() {
                @Override
                public void onApiFailure(int statusCode, String error) {
                    TLog.log(error);
                    responseHandler.sendFailureMessage(statusCode, null, null, null);
                    responseHandler.sendFinishMessage();
                }

                @Override
                public void onApiSuccess(JSONObject response) {
                    String access_token = response.optString("access_token");
                    AppContext.setToken(access_token);
                    params.remove("access_token");
                    params.add("access_token", access_token);
                    client.get(context, getAbsoluteApiUrl(partUrl), params, responseHandler);
                    log("Request get " + partUrl);
                }
            });
        } else {
            client.get(context, getAbsoluteApiUrl(partUrl), params, responseHandler);
            log("Request get " + partUrl);
        }
    }

    public static void log(String log) {
        TLog.log(log);
    }

    public static void post(final Context context, String partUrl, AsyncHttpResponseHandler responseHandler) {
        // Sends empty params, though the request still carries the access_token added by the
        // overload it calls.
        RequestParams params = new RequestParams();
        post(context, partUrl, params, responseHandler);
    }

    public static void post(final String partUrl, RequestParams params, final AsyncHttpResponseHandler responseHandler) {
        // The token path "sabc" is sent without access_token, which also makes the check below
        // false. This way fetching a token never triggers another token fetch.
        if (!partUrl.equals("sabc")) {
            params.add("access_token", AppContext.getToken());
        }
        // For every other path, this reduces, as in get, to whether the stored token is empty.
        if (params.has("access_token") && TextUtils.isEmpty(AppContext.getToken())) {
            HttpApi.common.token(new ApiJsonResponse() {
                @Override
                public void onApiFailure(int statusCode, String error) {
                    TLog.log(error);
                    responseHandler.sendFailureMessage(statusCode, null, null, null);
                    responseHandler.sendFinishMessage();
                }

                @Override
                public void onApiSuccess(JSONObject response) {
                    String access_token = response.optString("access_token");
                    AppContext.setToken(access_token);
                    params.remove("access_token");
                    params.add("access_token", access_token);
                    client.post(getAbsoluteApiUrl(partUrl), params, responseHandler);
                    log("Request post " + partUrl);
                }
            });
        } else {
            client.post(getAbsoluteApiUrl(partUrl), params, responseHandler);
            log("Request post " + partUrl);
        }
    }

    public static void post(final Context context, final String partUrl, RequestParams params, final AsyncHttpResponseHandler responseHandler) {
        if (!partUrl.equals("sabc")) {
            params.add("access_token", AppContext.getToken());
        }
        if (params.has("access_token") && TextUtils.isEmpty(AppContext.getToken())) {
            // Uses the Context form of the token call, so both the token fetch and the replayed
            // request are tied to context.
            HttpApi.common.token(context, new ApiJsonResponse() {
                @Override
                public void onApiFailure(int statusCode, String error) {
                    TLog.log(error);
                    responseHandler.sendFailureMessage(statusCode, null, null, null);
                    responseHandler.sendFinishMessage();
                }

                @Override
                public void onApiSuccess(JSONObject response) {
                    String access_token = response.optString("access_token");
                    AppContext.setToken(access_token);
                    params.remove("access_token");
                    params.add("access_token", access_token);
                    client.post(context, getAbsoluteApiUrl(partUrl), params, responseHandler);
                    log("Request post " + partUrl);
                }
            });
        } else {
            client.post(context, getAbsoluteApiUrl(partUrl), params, responseHandler);
            log("Request post " + partUrl);
        }
    }


    /**
     * Posts to an explicit root plus partUrl, skipping the "v1/" prefix, the access_token and the
     * token fetch. It sets a "MIME" header on the shared client before sending.
     */
    public static void post(Context context, String root, String partUrl, RequestParams params,
                            AsyncHttpResponseHandler responseHandler) {
        client.addHeader("MIME", "mp3");
        client.post(context, root + partUrl, params, responseHandler);
        log("Request post " + root + partUrl);
    }
}
