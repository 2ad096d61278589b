/*
 * Sends a student's lesson and translation list requests and deletes, plus live state lookups for
 * bought courses. Each call builds fresh params and posts them through ApiHttpClient. Page sizes
 * here come from the caller instead of being fixed.
 */
package com.tallelio.api.request;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallelio.api.ApiHttpClient;

public class StudentRequest {

	//课程列表
	public void list(Context ctx, String uid, int type, int page, int count,
			AsyncHttpResponseHandler res) {
		// complete_type is the int type filter, and the caller chooses the page size through
		// count.
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("complete_type", type);
		params.put("page", page);
		params.put("pre_page_count", count);
		String url = "student/lesson_list";
		ApiHttpClient.post(ctx, url, params, res);
	}

	//删除lesson
	public void delete(Context ctx, String lessonId, String type,
			AsyncHttpResponseHandler res) {
		// Deletes a lesson by id, with a lesson type string.
		RequestParams params = new RequestParams();
		params.put("lesson_id", lessonId);
		params.put("lesson_type", type);
		String url = "student/delete_lesson";
		ApiHttpClient.post(ctx, url, params, res);
	}

	//翻译列表
	public void translationList(Context ctx, String uid, int type, int page,
			int count, AsyncHttpResponseHandler res) {
		// Pages translations by uid using the caller's count.
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("page", page);
		params.put("pre_page_count", count);
		String url = "student/translation_list";
		ApiHttpClient.post(ctx, url, params, res);
	}

	//删除翻译
	public void translationDelete(Context ctx, String translation_id,
			AsyncHttpResponseHandler res) {
		// Deletes one translation by id.
		RequestParams params = new RequestParams();
		params.put("translation_id", translation_id);
		String url = "student/delete_translation";
		ApiHttpClient.post(ctx, url, params, res);
	}

	//购买课程的直播状态
	public void showBuyCourseLiveState(Context ctx, String uid,
			AsyncHttpResponseHandler res) {
		// Gets the live state of the courses a student has bought.
		RequestParams params = new RequestParams();
		params.put("student_uid", uid);
		String url = "student/show_buy_course_live_state";
		ApiHttpClient.post(ctx, url, params, res);
	}

	//获取课程直播详情
	public void courseSystemCourseLiveDetail(Context ctx, String uid,
			String course_no, AsyncHttpResponseHandler res){
		// Sent to a "course_system" path rather than a "student" one.
		RequestParams params = new RequestParams();
		params.put("student_uid", uid);
		params.put("course_no", course_no);
		String url = "course_system/course_live_detail";
		ApiHttpClient.post(ctx, url, params, res);
	}
	
}
