/*
 * Wraps the teacher profile, course type and teacher search endpoints. Each method hands its
 * RequestParams to ApiHttpClient: show uses GET and the rest use POST. Every list overload targets
 * teacher_list/teacher_search_list and differs only in which filter and paging keys it sends, with
 * the PARAMS_ constants as the key names. All but one overload build a fresh RequestParams; that
 * one fills a RequestParams the caller supplies. Instances hold no state, so calls can be made in
 * any order.
 */
package com.tallelio.api.request;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallelio.api.ApiHttpClient;

import java.util.Map;

public class TeacherRequest {

	/**
	 * Form key names shared by the list overloads; callers building a Map or RequestParams for the
	 * generic overloads need these exact strings for the keys to match.
	 */
	public static final String PARAMS_KEYWORDS = "keywords"; // 关键字
	public static final String PARAMS_LANGUAGE_ID = "language_id"; // 语言id
	public static final String PARAMS_COURSE_ID = "course_id";// 课程类型ID
	public static final String PARAMS_COURSE_NAME= "course_name"; // 查询的课程类型名字
	public static final String PARAMS_TEACHING_TYPE = "teaching_type"; // 教学类型
	public static final String PARAMS_RANGE_START = "range_start"; // 区间开始
	public static final String PARAMS_RANGE_END = "range_end"; // 区间结束
	public static final String PARAMS_GENDER = "gender";// 性别
	public static final String PARAMS_COUNTRY_ID = "country_id";// 国家id
	public static final String PARAMS_ORDER_TYPE = "order_type"; // 排序类型
	public static final String PARAMS_PRE_PAGE_COUNT = "pre_page_count";// 每页显示数量
	public static final String PARAMS_PAGE = "page"; // 第几页

	public void show(Context context, String teacherUid,AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("uid", teacherUid);
		String url = "teacher/show";
		ApiHttpClient.get(context, url, params, handler);
	}
	
	/**
	 * With a parent id the course list request is narrowed to that parent; the overload below
	 * sends no parameters at all.
	 */
	public void type(Context context, String parentId, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("parent_id", parentId);
		String url = "course/course_list";
		ApiHttpClient.post(context, url, params, handler);
	}
	
	public void type(Context context,  AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		String url = "course/course_list";
		ApiHttpClient.post(context, url, params, handler);
	}
	
	/**
	 * Sort order is fixed to 1; page and prePageCount are sent as given, with no range check.
	 */
	public void list(Context context, int page, int prePageCount, 
			AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put(TeacherRequest.PARAMS_ORDER_TYPE, "1");
		params.put(TeacherRequest.PARAMS_PAGE, page);
		params.put(TeacherRequest.PARAMS_PRE_PAGE_COUNT, prePageCount);
		String url = "teacher_list/teacher_search_list";
		ApiHttpClient.post(context, url, params, handler);
	}
	
	/**
	 * No page key is sent here; the page size is fixed at 200 and the order type at 1.
	 */
	public void list(Context context, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put(TeacherRequest.PARAMS_ORDER_TYPE, "1");
		params.put(TeacherRequest.PARAMS_PRE_PAGE_COUNT, 200);
		String url = "teacher_list/teacher_search_list";
		ApiHttpClient.post(context, url, params, handler);
	}
	
	/**
	 * Every filter is sent, including zero ints and course_id and teaching_type as given; unlike
	 * the overloads that take a context, this one calls ApiHttpClient.post without it.
	 */
	public void list(Context context, String keywords, int order_type,
			int language_id, String course_id, String teaching_type,
			int range_start, int range_end, int gender, int country_id,
			int page, int pre_page_count,
			AsyncHttpResponseHandler handler) {

		RequestParams params = new RequestParams();
		params.put(PARAMS_KEYWORDS, keywords);
		params.put(PARAMS_ORDER_TYPE, order_type);
		params.put(PARAMS_LANGUAGE_ID, language_id);
		params.put(PARAMS_COURSE_ID, course_id);
		params.put(PARAMS_TEACHING_TYPE, teaching_type);
		params.put(PARAMS_RANGE_START, range_start);
		params.put(PARAMS_RANGE_END, range_end);
		params.put(PARAMS_GENDER, gender);
		params.put(PARAMS_COUNTRY_ID, country_id);
		params.put(PARAMS_PAGE, page);
		params.put(PARAMS_PRE_PAGE_COUNT, pre_page_count);
		String url = "teacher_list/teacher_search_list";
		
		ApiHttpClient.post(url, params, handler);
	}

	// 以任意参数搜索
	public void list(Context context, Map<String, String> params,
			AsyncHttpResponseHandler handler) {
		// Copies each map entry verbatim, so the caller's keys decide the filters; an empty map
		// sends a search with no parameters.
		RequestParams requestParams = new RequestParams();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			requestParams.put(entry.getKey(), entry.getValue());
		}
		String url = "teacher_list/teacher_search_list";
		ApiHttpClient.post(context, url, requestParams, handler);
	}

	// 列表第n页，每页30条
	public void list(Context context, int page, RequestParams params,
			AsyncHttpResponseHandler handler) {
		// Changes the caller's params object: page and a fixed page size of 30 overwrite any
		// values already set under those keys, and a reused object keeps them.
		params.put(PARAMS_PAGE, page);
		params.put(PARAMS_PRE_PAGE_COUNT, 30);
		String url = "teacher_list/teacher_search_list";
		ApiHttpClient.post(context, url, params, handler);
	}
	
	// 老师搜索
	public void list(Context context, int order_type, int language_id,
			String course_name, int gender, int page, int pre_page_count, AsyncHttpResponseHandler handler) {
		// Filters by course_name rather than course_id; like the thirteen-argument overload, it
		// posts without the context.
		RequestParams params = new RequestParams();
		params.put(PARAMS_ORDER_TYPE, order_type);
		params.put(PARAMS_LANGUAGE_ID, language_id);
		params.put(PARAMS_COURSE_NAME, course_name);
		params.put(PARAMS_GENDER, gender);
		params.put(PARAMS_PAGE, page);
		params.put(PARAMS_PRE_PAGE_COUNT, pre_page_count);
		
		String url = "teacher_list/teacher_search_list";
		ApiHttpClient.post(url, params, handler);
	}
}
