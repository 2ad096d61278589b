/*
 * Builds form parameters for a student's teacher-matching session and posts them through
 * ApiHttpClient: one call starts matching by subject, one stops it, and one reads its current
 * state. All three identify the student by student_uid and keep no state between calls.
 */
package com.tallelio.api.request;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallelio.api.ApiHttpClient;

public class TeacherMatchRequest {

	public void mathch(Context ctx, String st_uid, String subject,
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("student_uid", st_uid);
		// The subject argument is sent under the keywords key, the same key name that
		// TeacherRequest.PARAMS_KEYWORDS uses for teacher search.
		params.put("keywords", subject);
		String url = "teacher_match/match_teacher";
		
		ApiHttpClient.post(ctx, url, params, handler);
	}
	
	public void stop(Context ctx, String st_uid, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("student_uid", st_uid);
		String url = "teacher_match/stop_match_teacher";
		ApiHttpClient.post(ctx, url, params, handler);
	}
	
	public void info(Context ctx, String st_uid, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("student_uid", st_uid);
		String url = "teacher_match/show_match_info";
		ApiHttpClient.post(ctx, url, params, handler);
	}
}
