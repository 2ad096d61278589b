/*
 * Posts course detail and course list requests, each tied to the caller's Context. The two
 * courseList overloads hit the same endpoint and differ only in whether is_index is sent.
 */
package com.tallelio.api.request;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallelio.api.ApiHttpClient;

public class CourseRequest {
    /**
     * 在线课详情*
     */
    public void courseLiveDetail(Context context, String course_no, String student_uid, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("course_no", course_no);
        params.put("student_uid", student_uid);
        // The detail call uses the course_system path, not course.
        String url = "course_system/course_live_detail";
        ApiHttpClient.post(context, url, params, handler);
    }

    /**
     * 课程列表*
     */
    public void courseList(Context context, String parent_id, String is_index, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("parent_id", parent_id);
        params.put("is_index", is_index);
        String url = "course/course_list";
        ApiHttpClient.post(context, url, params, handler);
    }

    /**
     * 语种详情列表*
     */
    public void courseList(Context context, String parent_id, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("parent_id", parent_id);
        String url = "course/course_list";
        ApiHttpClient.post(context, url, params, handler);
    }

    /**
     * 语种课程列表*
     */
    public void languageCourseList(Context context, String language_id, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("language_id", language_id);
        // Language course lists come from the course_list path, keyed by language_id.
        String url = "course_list/language_course_list";
        ApiHttpClient.post(context, url, params, handler);
    }
}
