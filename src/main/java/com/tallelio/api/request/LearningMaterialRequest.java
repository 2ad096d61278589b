/*
 * Posts learning material list requests through ApiHttpClient. A student's library and a teacher's
 * materials share one endpoint, and a live course's materials come from a second one keyed by
 * course number.
 */
package com.tallelio.api.request;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallelio.api.ApiHttpClient;

/**
 * Learning materials: a student's library, a teacher's and a live course's.
 */
public class LearningMaterialRequest {

	//学习库
	public void list(Context ctx, String uid, int page, int count, AsyncHttpResponseHandler res) {
		// The library form is the teacher form with an empty teacher_uid, so both send the same
		// four parameters.
		list(ctx, uid, "", page, count, res);
	}

	//老师的课件
	public void list(Context ctx, String uid, String teacherId, int page, int count,
			AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("teacher_uid", teacherId);
		params.put("page", page);
		// The page size goes out under the name pre_page_count.
		params.put("pre_page_count", count);
		String url = "learning_material/material_list";
		ApiHttpClient.post(ctx, url, params, res);
	}

	//直播课的资料
	public void courseMaterialList(Context ctx, String courseNo, AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		params.put("course_no", courseNo);
		String url = "learning_material/course_material_list";
		ApiHttpClient.post(ctx, url, params, res);
	}
}
