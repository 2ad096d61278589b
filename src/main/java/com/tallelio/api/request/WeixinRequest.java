/*
 * Wraps the account binding endpoints for a Weixin open id: checking whether it is bound, binding
 * it, attaching a phone number and password to a user, and removing a phone or Weixin link by
 * type. Each method posts a new RequestParams through ApiHttpClient, and checkBind alone does not
 * pass a Context.
 */
package com.tallelio.api.request;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallelio.api.ApiHttpClient;

public class WeixinRequest {
	
	//检查微信绑定
	public void checkBind(String openiId, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("weixin_open_id", openiId);
		params.put("platform", "android");

		String url = "weixin/check_bind";
		ApiHttpClient.post(url, params, handler);
	}
	
	//微信绑定
	public void addBind(Context context, String openiId, String token, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("weixin_open_id", openiId);
		// The token argument is what is sent as uid; only an exact empty string skips the key,
		// since the check compares against "" alone.
		if(!"".equals(token))
		params.put("uid", token);
		params.put("platform", "android");

		String url = "weixin/add_bind";
		ApiHttpClient.post(context, url, params, handler);
	}
	
	//绑定手机号
	public void addBindTel(Context context, String uid, String tel, String pass, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("password", pass);
		params.put("tel", tel);

		String url = "weixin/bind_tel";
		ApiHttpClient.post(context, url, params, handler);
	}
	
	
	public void removeTelOrWeChat(Context context, String uid, String type, AsyncHttpResponseHandler handler){
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("type", type);
		
		String url = "weixin/remove_telOrWeChat";
		ApiHttpClient.post(context, url, params, handler);
	}
}
