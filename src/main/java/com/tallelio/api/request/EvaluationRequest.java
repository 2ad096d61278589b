/*
 * Sends evaluation requests: listing, creating and fetching tags, plus a fixed-type translation
 * evaluation. Each call posts its parameters through ApiHttpClient, except the tag lookup, which
 * uses get.
 */
package com.tallelio.api.request;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallelio.api.ApiHttpClient;

public class EvaluationRequest {

	// 评价列表
	public void list(Context ctx, String uid, int page, int type,
			AsyncHttpResponseHandler res) {
		// Lists up to 100 evaluations per page for a user, filtered by an int type.
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("type", type);
		params.put("page", page);
		params.put("pre_page_count", 100);
		String url = "evaluation/evaluation_list";
		ApiHttpClient.post(ctx, url, params, res);
	}

	/**
	 * Posts the caller's params unchanged, so the caller must put every field the create endpoint
	 * expects.
	 */
	public void create(Context ctx, RequestParams params,
			AsyncHttpResponseHandler res) {
		String url = "evaluation/create";
		ApiHttpClient.post(ctx, url, params, res);
	}

	/**
	 * The only request here sent with ApiHttpClient.get instead of post.
	 */
	public void tags(Context ctx, int type, AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		params.put("type", type);
		String url = "evaluation/get_evaluation_tags";
		ApiHttpClient.get(ctx, url, params, res);
	}
	public void createTranslationEval(Context ctx, String translation_id,String sender_uid, String receiver_uid,
			int evaluate_type,String content,String tags_id,
			AsyncHttpResponseHandler res) {
		RequestParams params = new RequestParams();
		// type is fixed at "2" for every translation evaluation, whatever the caller passes
		// elsewhere.
		params.put("type", "2");
		params.put("translation_id", translation_id);
		params.put("sender_uid", sender_uid);
		params.put("receiver_uid", receiver_uid);
		params.put("evaluate_type", evaluate_type);
		params.put("content", content);
		params.put("tags_id", tags_id);
		String url = "evaluation/create_translation_eval";
		ApiHttpClient.post(ctx, url, params, res);
	}
}
