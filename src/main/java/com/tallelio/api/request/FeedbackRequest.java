/*
 * Posts a user's feedback text and contact details to feedback/create, and the handler gets the
 * reply asynchronously.
 */
package com.tallelio.api.request;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallelio.api.ApiHttpClient;

/**
 * Feedback on the app from its users.
 */
public class FeedbackRequest {

	//意见反馈
	public void create(Context ctx, String uid, String content, String contact,
			AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("content", content);
		params.put("contact", contact);
		String url = "feedback/create";
		ApiHttpClient.post(ctx, url, params, res);
	}
}
