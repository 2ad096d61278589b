/*
 * Sends group chat messages for a course and pulls the chat history. Each call builds fresh params
 * and posts them through ApiHttpClient.
 */
package com.tallelio.api.request;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallelio.api.ApiHttpClient;

public class GroupChatRequest {

	// 发送群聊消息
	public void create(Context ctx, String uid, String courseNo, String type,
			String content, AsyncHttpResponseHandler res) {
		// Message type and content are sent as given strings, keyed by sender and course number.
		RequestParams params = new RequestParams();
		params.put("sender_uid", uid);
		params.put("course_no", courseNo);
		params.put("type", type);
		params.put("content", content);
		String url = "group_chat/create";
		ApiHttpClient.post(ctx, url, params, res);
	}

	// 拉取群聊记录
	public void chatHistoryList(Context ctx, String courseNo, String isinit,
			String end_time, String start_time, AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		params.put("course_no", courseNo);
		// "from" is fixed at "android" on every history request.
		params.put("from", "android");
		// is_init and the start and end times pass through as strings, with no checking here.
		params.put("is_init", isinit);
		params.put("end_time", end_time);
		params.put("start_time", start_time);
		String url = "group_chat/chat_history_list";
		ApiHttpClient.post(ctx, url, params, res);
	}
}
