/*
 * Fetches chat history with a GET tied to a Context. Sending and marking messages use posts, and
 * each call goes through ApiHttpClient, which adds the access token.
 */
package com.tallelio.api.request;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallelio.api.ApiHttpClient;

public class ChatRequest {

    /**
     * 聊天记录
     */
    public void history(Context ctx, String sender_uid, String receiver_uid, int is_init, long start_time, long end_time, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("sender_uid", sender_uid);
        params.put("receiver_uid", receiver_uid);
        params.put("from", "android");
        params.put("is_init", is_init);
        // Zero means no bound: each time is sent only when non-zero, so passing 0 and 0 leaves
        // both out.
        if (start_time != 0) {
            params.put("start_time", start_time);
        }
        if (end_time != 0) {
            params.put("end_time", end_time);
        }
        String url = "chat/chat_history_list";
        ApiHttpClient.get(ctx, url, params, handler);
    }

    /**
     * 发送消息
     */
    public void create(Context context, String sender_uid, String receiver_uid, int type, String content, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("sender_uid", sender_uid);
        params.put("receiver_uid", receiver_uid);
        params.put("type", type);
        params.put("content", content);
        // Every message sent through this call carries sender_role "0".
        params.put("sender_role", "0");
        String url = "chat/create";
        ApiHttpClient.post(context, url, params, handler);
    }

    /**
     * 更新消息为已读状态*
     */
    public void isReadFlg(String sender_uid, String receiver_uid, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("sender_uid", sender_uid);
        params.put("receiver_uid", receiver_uid);
        String url = "chat/update_isread_flg";
        // Sent without a Context, unlike the other two calls here.
        ApiHttpClient.post(url, params, handler);
    }

}
