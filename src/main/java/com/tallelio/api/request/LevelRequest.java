/*
 * Reads and updates a user's level, chosen course and learning info. Each call posts a small
 * parameter set through ApiHttpClient.
 */
package com.tallelio.api.request;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallelio.api.ApiHttpClient;

/**
 * Stateless; each method builds its own params.
 */
public class LevelRequest {

	// 等级列表
	public void list(Context ctx, String language_id,
			AsyncHttpResponseHandler res) {
		// Levels are listed per language id.
		RequestParams params = new RequestParams();
		params.put("language_id", language_id);
		String url = "level/level_list";
		ApiHttpClient.post(ctx, url, params, res);
	}

	// 更新等级
	public void saveLevel(Context ctx, String uid, String level_id,
			AsyncHttpResponseHandler res) {
		// Stores one level id for one user.
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("level_id", level_id);
		String url = "level/save_level";
		ApiHttpClient.post(ctx, url, params, res);
	}

	// 更新课程
	public void saveCourse(Context ctx, String uid, String course_id,
			AsyncHttpResponseHandler res) {
		// Stores one course id for one user.
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("course_id", course_id);
		String url = "level/save_course";
		ApiHttpClient.post(ctx, url, params, res);
	}

	// 查询用户的学习信息
	public void learningnfo(Context ctx, String uid,
			AsyncHttpResponseHandler res) {
		// Fetches learning info by uid alone.
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		String url = "level/learning_info";
		ApiHttpClient.post(ctx, url, params, res);
	}
}
