/*
 * Sends course purchase, payment, balance and theme requests, each built into a fresh parameter
 * set and posted through ApiHttpClient.post. The exception is themeList, which writes into the
 * caller's parameters. Requests are independent, and no state is held between them.
 */
package com.tallelio.api.request;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallelio.api.ApiHttpClient;

public class CourseSystemRequest {

	// 课程购买状态
	public void purchaseState(Context ctx, String uid, String no,
							  AsyncHttpResponseHandler res) {
		// Asks for the purchase state of one course for one student.
		RequestParams params = new RequestParams();
		params.put("student_uid", uid);
		params.put("course_no", no);
		String path = "course_system/purchase_state";
		ApiHttpClient.post(ctx, path, params, res);
	}

	// 余额支付
	public void balancePayment(Context ctx, String uid, String no,
			String way, String ticket_no, String ticket_pay_fee, AsyncHttpResponseHandler res) {
		// The purchase number goes under "purchase_no", the same key cancelCourse uses. The
		// voucher number and voucher fee are sent as given.
		RequestParams params = new RequestParams();
		params.put("student_uid", uid);
		params.put("purchase_no", no);
		params.put("pay_way", way);
		params.put("ticket_no", ticket_no);
		params.put("ticket_pay_fee", ticket_pay_fee);
		String path = "course_system/balance_payment";
		ApiHttpClient.post(ctx, path, params, res);
	}

	// 发起购课请求
	public void purchaseCourse(Context ctx, String uid, int type, String no,
			String teacher_uid, String teacher_fee, AsyncHttpResponseHandler res) {
		// class_type is sent from an int, so the server receives its decimal text, for example 1
		// becomes "1".
		RequestParams params = new RequestParams();
		params.put("student_uid", uid);
		params.put("class_type", type);
		params.put("course_no", no);
		params.put("teacher_uid", teacher_uid);
		params.put("teacher_fee", teacher_fee);
		String path = "course_system/purchase_course";
		ApiHttpClient.post(ctx, path, params, res);
	}

	// 查询余额
	public void viewBalance(Context ctx, String uid,
			AsyncHttpResponseHandler res) {
		// Looks up a student's balance by uid alone.
		RequestParams params = new RequestParams();
		params.put("student_uid", uid);
		String path = "course_system/view_balance";
		ApiHttpClient.post(ctx, path, params, res);
	}

	/**
	 * 取消购买课程
	 * @param ctx
	 * @param uid 用户id
	 * @param purchaseNo 订单号
	 * @param res
	 */
	public void cancelCourse(Context ctx, String uid,
							  String purchaseNo, AsyncHttpResponseHandler res) {
		// Cancels by order number and student uid together.
		RequestParams params = new RequestParams();
		params.put("student_uid", uid);
		params.put("purchase_no", purchaseNo);
		String path = "course_system/cancel_course";
		ApiHttpClient.post(ctx, path, params, res);
	}

	/**
	 * Mutates the caller's params; theme_id (when given), page and page size override keys of the same
	 * name. An empty theme_id keeps the one already in params.
	 */
	public void themeList(Context ctx, String theme_id, int page,
			RequestParams params, AsyncHttpResponseHandler res) {
		if (!TextUtils.isEmpty(theme_id)) {
			params.put("theme_id", theme_id);
		}
		params.put("page", page);
		// Theme lists page 30 rows at a time.
		params.put("pre_page_count", 30);
		String url = "course_system/theme_list";
		ApiHttpClient.post(ctx, url, params, res);
	}

	// 课程记录列表
	public void courseRecordList(Context ctx, String uid, String themeId,
			int page, AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		// An empty or null uid leaves "uid" out of the request, while record_theme_id and paging
		// are always put.
		if (!TextUtils.isEmpty(uid)) {
			params.put("uid", uid);
		}
		params.put("page", page);
		params.put("pre_page_count", 30);
		params.put("record_theme_id", themeId);
		String url = "course_system/course_record_list";
		ApiHttpClient.post(ctx, url, params, res);
	}
}
