/*
 * Builds the parameter sets for listing and looking up courses and posts each one through
 * ApiHttpClient.post, handing the caller's handler along. The search overloads share the same
 * "course_system_list/search_list" path and a page size of 20. Several of them also read static
 * state from AppContext to choose the teaching range value. No state is kept between calls, so
 * each call stands alone.
 */
package com.tallelio.api.request;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallelio.AppContext;
import com.tallelio.api.ApiHttpClient;

/**
 * Stateless; an instance can be reused for any number of requests.
 */
public class CourseSystemListRequest {

	/**
	 * Starts from an empty parameter set, so the request carries only the teaching range, course
	 * type, page and page size.
	 */
	public void search(Context ctx, String course_type, int page, AsyncHttpResponseHandler res) {
		search(ctx, course_type, page, new RequestParams(), res);
	}

	/**
	 * Writes into the caller's params, so teaching_range_id, course_type, page and pre_page_count
	 * replace any keys of the same name the caller set. Extra keys the caller added are sent
	 * unchanged.
	 */
	public void search(Context ctx, String course_type, int page, RequestParams params,
			AsyncHttpResponseHandler res) {
		// The shared AppContext.PAGERINDEX decides which range is sent: "two" sends
		// TEACHING_RANGE_ID, and any other value sends TEACHING_RANGE_IDS under the same key.
		if (AppContext.PAGERINDEX.equals("two")) {
			params.put("teaching_range_id", AppContext.TEACHING_RANGE_ID);
		} else {
			params.put("teaching_range_id", AppContext.TEACHING_RANGE_IDS);
		}
		params.put("course_type", course_type);
		params.put("page", page);
		// Page size is fixed at 20 rows for every search overload.
		params.put("pre_page_count", 20);
		String url = "course_system_list/search_list";
		ApiHttpClient.post(ctx, url, params, res);
	}

	/**
	 * Sends no course type or teaching range, only paging.
	 */
	public void search(Context ctx, int page, AsyncHttpResponseHandler res) {
		search(ctx, page, new RequestParams(), res);
	}

	/**
	 * Unlike the overload that takes a course type, this one adds no teaching_range_id, so the
	 * range comes only from keys the caller already put in params.
	 */
	public void search(Context ctx, int page, RequestParams params,
			AsyncHttpResponseHandler res) {
		params.put("page", page);
		params.put("pre_page_count", 20);
		String url = "course_system_list/search_list";
		ApiHttpClient.post(ctx, url, params, res);
	}

	/**
	 * Always builds fresh params, adding sort order and gender filters to the same range logic as
	 * the course-type search.
	 */
	public void search(Context ctx, String course_type, String order_type,
			String gender, int page, AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		params.put("course_type", course_type);
		if (AppContext.PAGERINDEX.equals("two")) {
			params.put("teaching_range_id", AppContext.TEACHING_RANGE_ID);
		} else {
			params.put("teaching_range_id", AppContext.TEACHING_RANGE_IDS);
		}
		params.put("order_type", order_type);
		params.put("gender", gender);
		params.put("page", page);
		params.put("pre_page_count", 20);
		String url = "course_system_list/search_list";
		ApiHttpClient.post(ctx, url, params, res);
	}

	/**
	 * Same as the overload below, plus a live_state filter passed through as given.
	 */
	public void liveCourseList(Context ctx, String uid, int page,
			String state, AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		// TextUtils.isEmpty is true for null or "", so in both cases student_uid is left out of
		// the request.
		if (!TextUtils.isEmpty(uid)) {
			params.put("student_uid", uid);
		}
		params.put("page", page);
		params.put("pre_page_count", 20);
		params.put("live_state", state);
		String url = "course_system_list/live_course_list";
		ApiHttpClient.post(ctx, url, params, res);
	}

	/**
	 * Lists live courses with no state filter. The student uid is optional, as above.
	 */
	public void liveCourseList(Context ctx, String uid, int page,
			AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		if (!TextUtils.isEmpty(uid)) {
			params.put("student_uid", uid);
		}
		params.put("page", page);
		params.put("pre_page_count", 20);
		String url = "course_system_list/live_course_list";
		ApiHttpClient.post(ctx, url, params, res);
	}

	// 获取轮播图
	public void banner(Context ctx, AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		String url = "course_system/banner_list";
		ApiHttpClient.post(ctx, url, params, res);
	}

	/**
	 * 获取某个状态下的课程列表
	 * 
	 * @param ctx
	 * @param uid
	 * @param state
	 * @param page
	 * @param res
	 */
	public void stateList(Context ctx, String uid, String state, int page,
			AsyncHttpResponseHandler res) {
		// Lists the courses in one state. user_type is fixed at "0" and the page size is 30 rather
		// than 20.
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("user_type", "0");
		params.put("state", state);
		params.put("page", page);
		params.put("pre_page_count", 30);
		String url = "course_system/course_state_list";
		ApiHttpClient.post(ctx, url, params, res);
	}

	/**
	 * 获取老师的课程列表
	 * 
	 * @param ctx
	 * @param uid
	 * @param page
	 * @param res
	 */
	public void teacherCourseList(Context ctx, String uid, int page,
			AsyncHttpResponseHandler res) {
		// Pages a teacher's courses 30 at a time.
		RequestParams params = new RequestParams();
		params.put("teacher_uid", uid);
		params.put("page", page);
		params.put("pre_page_count", 30);
		String url = "course_system_list/teacher_course_list";
		ApiHttpClient.post(ctx, url, params, res);
	}

	/**
	 * 按授课方式获取老师的课程列表
	 * 
	 * @param ctx
	 * @param uid
	 * @param teaching_way
	 * @param student_uid
	 * @param page
	 * @param res
	 */
	public void teacherCourseList(Context ctx, String uid,
			String teaching_way, String student_uid, int page,
			AsyncHttpResponseHandler res) {
		// Same path as the overload above, adding the teaching way and a student uid, both sent as
		// given.
		RequestParams params = new RequestParams();
		params.put("teacher_uid", uid);
		params.put("teaching_way", teaching_way);
		params.put("student_uid", student_uid);
		params.put("page", page);
		params.put("pre_page_count", 30);
		String url = "course_system_list/teacher_course_list";
		ApiHttpClient.post(ctx, url, params, res);
	}

	/**
	 * 课程详情
	 * 
	 * @param ctx
	 * @param uid
	 * @param res
	 */
	public void courseDetail(Context ctx, String uid,
			AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		// The value passed as uid is sent as the course number.
		params.put("course_no", uid);
		String url = "course_system/course_detail";
		ApiHttpClient.post(ctx, url, params, res);
	}
}
