/*
 * Drives a lesson through its server-side steps: checking balance and purchased courses, beginning
 * a lesson, charging for it and ending it. begin takes a chat id and a purchase number. cost and
 * end key on the lesson id, which the caller must supply. Each step is a separate post, and this
 * class holds no state.
 */
package com.tallelio.api.request;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallelio.api.ApiHttpClient;

public class LessonRequest {

	// 课程余额查询
	public void balance(Context ctx, String teacherId, String studentId,
			AsyncHttpResponseHandler res) {
		// Balance query keyed by a teacher and student pair.
		RequestParams params = new RequestParams();
		params.put("teacher_uid", teacherId);
		params.put("student_uid", studentId);
		String url = "lesson/view_balance";
		ApiHttpClient.post(ctx, url, params, res);
	}

	// 查询购买课程列表
	public void showPurchasedCourses(Context ctx, String teacherId,
			String studentId, AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		params.put("teacher_uid", teacherId);
		params.put("student_uid", studentId);
		String url = "lesson/show_purchased_courses";
		ApiHttpClient.post(ctx, url, params, res);
	}

	// 课程开始
	public void begin(Context ctx, String teacherId, String studentId,
			String chatId, String purchaseNo, AsyncHttpResponseHandler res) {
		// Starts a lesson, linking the chat id and the purchase number to the teacher and student.
		RequestParams params = new RequestParams();
		params.put("teacher_uid", teacherId);
		params.put("student_uid", studentId);
		params.put("chat_id", chatId);
		params.put("purchase_no", purchaseNo);
		String url = "lesson/begin_lesson";
		ApiHttpClient.post(ctx, url, params, res);
	}

	// 课程扣费
	public void cost(Context ctx, String lessonId, String teacherId,
			String studentId,boolean is_voice_call, AsyncHttpResponseHandler res) {
		// Charges for a lesson, identified by lesson id plus both uids.
		RequestParams params = new RequestParams();
		params.put("lesson_id", lessonId);
		params.put("teacher_uid", teacherId);
		params.put("student_uid", studentId);
		// The boolean is sent as the string "1" for true and "0" for false.
		params.put("is_voice_call",is_voice_call ? "1":"0");
		String url = "lesson/deduction_cost";
	      // Goes through the post overload that takes no Context.
	      ApiHttpClient.post(url, params, res);
	}

	// 课程结束
	public void end(Context ctx, String lessonId, String teacherId,
			String studentId, String type, AsyncHttpResponseHandler res) {
		// class_type is sent as the caller's string.
		RequestParams params = new RequestParams();
		params.put("lesson_id", lessonId);
		params.put("teacher_uid", teacherId);
		params.put("student_uid", studentId);
		params.put("class_type", type);
		String url = "lesson/end_lesson";
		ApiHttpClient.post(ctx, url, params, res);
	}
}
