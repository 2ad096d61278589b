/*
 * Drives the paid translation request flow: fetching the list of fields, checking the account
 * balance, starting a match with content and price, polling its state, and stopping it. Each
 * method builds a new RequestParams and posts it with the context through ApiHttpClient. Starting
 * and polling identify the student by student_uid, while stopping takes a translation_id instead.
 */
package com.tallelio.api.request;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallelio.api.ApiHttpClient;

public class TranslationRequest {
	
    // 申请翻译
	public void matchTranslation(Context context, String uid, String source_language, String target_language, String content, String picture_url, 
			String voice_url, String field_id, String money, final AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		
		params.put("student_uid", uid);
		params.put("source_language", source_language);
		params.put("target_language", target_language);
		// Content, picture and voice URLs are each optional: TextUtils.isEmpty drops null or empty
		// values, so only the supplied kinds are sent. For example, a voice-only request carries
		// just voice_url.
		if (!TextUtils.isEmpty(content)) {
			params.put("content", content);
		}
		if (!TextUtils.isEmpty(picture_url)) {
			params.put("picture_url", picture_url);
		}
		if (!TextUtils.isEmpty(voice_url)) {
			params.put("voice_url", voice_url);
		}
		
		// field_id and money are always put as strings, with no check here on whether they are
		// empty.
		params.put("field_id", field_id);
		params.put("money", money);

		String url = "translation/match_translation";
		ApiHttpClient.post(context, url, params, handler);
	}
	
	// 停止匹配
	public void stopMatchTranslation(Context context, String translationId, final AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		
		params.put("translation_id", translationId);

		String url = "translation/stop_match_teacher";
		ApiHttpClient.post(context, url, params, handler);
	}
	
	// 获取匹配信息
	public void matchInfo(Context context, String uid, final AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		
		params.put("student_uid", uid);

		String url = "translation/show_match_info";
		ApiHttpClient.post(context, url, params, handler);
	}
	
	// 获取领域fields
	public void getFields(Context context, final AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();

		String url = "translation/get_fields";
		ApiHttpClient.post(context, url, params, handler);
	}
	
	// 获取账户余额
	public void getPayBalance(Context context, String uid, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		
		String url = "translation/get_pay_balance";
		ApiHttpClient.post(context, url, params, handler);
	}
	
}
