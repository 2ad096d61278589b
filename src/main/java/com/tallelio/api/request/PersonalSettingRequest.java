/*
 * Sets a user's satisfaction value with one post through ApiHttpClient.
 */
package com.tallelio.api.request;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallelio.api.ApiHttpClient;

public class PersonalSettingRequest {

	// 设置满意度
	public void query(Context ctx, String uid, String satisfaction,
			AsyncHttpResponseHandler res) {
		// Sent under "personal_setting/set_satisfaction", even though the method is named query.
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("satisfaction", satisfaction);
		String url = "personal_setting/set_satisfaction";
		ApiHttpClient.post(ctx, url, params, res);
	}

}
