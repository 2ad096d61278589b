/*
 * Requests a student's learning records: a paged list of all records, and a paged list of those
 * with one teacher. Both post through ApiHttpClient.
 */
package com.tallelio.api.request;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallelio.api.ApiHttpClient;

/**
 * A student's learning records, one list a teacher.
 */
public class LearningRecordRequest {

	//学习记录列表
	public void list(Context ctx, String uid, int page, int count, AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("page", page);
		// The page size goes out as pre_page_count, while the detail list sends only a page.
		params.put("pre_page_count", count);
		String url = "learning_record/record_list";
		ApiHttpClient.post(ctx, url, params, res);
	}

	//和某个老师的学习记录
	public void detail(Context ctx, String uid, String teacherId, int page,
			AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("teacher_uid", teacherId);
		params.put("page", page);
		String url = "learning_record/record_detail";
		ApiHttpClient.post(ctx, url, params, res);
	}
}
