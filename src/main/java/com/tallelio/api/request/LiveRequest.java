/*
 * Fetches live course information and a student's mute state for a course, posting through
 * ApiHttpClient.
 */
package com.tallelio.api.request;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallelio.api.ApiHttpClient;

public class LiveRequest {

	/**
	 * Looks up one live course for one user.
	 */
	public void showLiveCourseInfo(Context ctx, String uid, String courseNo,
			AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("course_no", courseNo);
		// user_role is fixed at "0" on every call.
		params.put("user_role", "0");//标记用户角色
		String url = "live/show_live_course_info";
		ApiHttpClient.post(ctx, url, params, res);
	}
	// 查看禁言状态
	public void showGagState(Context ctx, String courseNo, String uid, AsyncHttpResponseHandler res){
		// Checks the mute state of one student in one course.
		RequestParams params = new RequestParams();
		params.put("course_no", courseNo);
		params.put("student_uid", uid);
		String url = "live/show_gag_state";
		ApiHttpClient.post(ctx, url, params, res);
	}
}
