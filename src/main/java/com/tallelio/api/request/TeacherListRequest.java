/*
 * Fetches teacher lists and search hot words, posting through ApiHttpClient. searchList writes
 * into the caller's params, and each other call builds its own.
 */
package com.tallelio.api.request;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallelio.api.ApiHttpClient;

public class TeacherListRequest {
	public void hotWordList(Context ctx, String language,
			AsyncHttpResponseHandler res) {
		// When language is null or "", no language key is sent.
		RequestParams params = new RequestParams();
		if (!TextUtils.isEmpty(language)) {
			params.put("language", language);
		}
		String url = "teacher_list/hot_word_list";
		ApiHttpClient.post(ctx, url, params, res);
	}

	/**
	 * Mutates the caller's params: page and pre_page_count override any keys of the same name. The
	 * page size here is 200, far larger than the 20 used by the other lists.
	 */
	public void searchList(Context ctx, int page, RequestParams params,
			AsyncHttpResponseHandler res) {
		params.put("page", page);
		params.put("pre_page_count", 200);
		String url = "teacher_list/search_list";
		ApiHttpClient.post(ctx, url, params, res);
	}

	// 系统推荐老师列表
	public void recommendTeacherList(Context ctx, int page,
			AsyncHttpResponseHandler res) {
		// Recommended teachers, 20 per page.
		RequestParams params = new RequestParams();
		params.put("page", page);
		params.put("pre_page_count", 20);
		String url = "teacher_list/recommend_teacher_list";
		ApiHttpClient.post(ctx, url, params, res);
	}

	// 课程老师列表
	public void courseTeacherList(Context ctx, int page, String courseNo,
			String uid, AsyncHttpResponseHandler res) {
		// Teachers for one course, paged 20 at a time, with the student uid sent as given.
		RequestParams params = new RequestParams();
		params.put("course_no", courseNo);
		params.put("student_uid", uid);
		params.put("page", page);
		params.put("pre_page_count", 20);
		String url = "teacher_list/course_teacher_list";
		ApiHttpClient.post(ctx, url, params, res);
	}

}
