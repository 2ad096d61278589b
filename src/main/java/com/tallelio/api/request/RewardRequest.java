/*
 * Sends a tip from a student to a teacher, with an amount and a note, as one post.
 */
package com.tallelio.api.request;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallelio.api.ApiHttpClient;

public class RewardRequest {
	
	//赠送小费
	public void create(Context ctx, String student_uid, String teacher_uid,
			float money, String postscript, AsyncHttpResponseHandler res) {
		// One tip per call, keyed by the student and teacher uids.
		RequestParams params = new RequestParams();
		params.put("student_uid", student_uid);
		params.put("teacher_uid", teacher_uid);
		// The float amount is put as a float, so it is sent as its Java string form, for example
		// 5.0f becomes "5.0".
		params.put("money", money);
		params.put("postscript", postscript);
		String url = "reward/create";
		ApiHttpClient.post(ctx, url, params, res);
	}
	
}
