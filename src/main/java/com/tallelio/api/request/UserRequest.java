/*
 * Builds the account requests: phone pre-check, registration, login, profile update and lookup,
 * password change, push token save, logout, relationship removal, a chat page presence flag, and
 * an Alipay login. Each method fills a new RequestParams and sends it through ApiHttpClient, by
 * GET for list and the two show overloads and by POST otherwise; only some methods pass a Context.
 * Several calls add a fixed platform of android and a fixed type of 0 alongside the caller's
 * fields. The class holds no state, so the order of calls is left to the caller.
 */
package com.tallelio.api.request;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallelio.api.ApiHttpClient;
import com.tallelio.util.StringUtil;

public class UserRequest {

	// 预检验
	public void check(String tel, String countryCode, String type, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("tel", tel);
		params.put("country_code", countryCode);
		// Only the presence of type matters: any non-null, non-empty value sends the fixed value
		// fp, while null or empty sends no type key.
		if(type != null && !"".equals(type)){
			params.put("type", "fp");
		}

		String url = "user/check";
		ApiHttpClient.post(url, params, handler);
	}

	// 创建用户
	public void create(String tel, String countryCode, String pwd, String token, AsyncHttpResponseHandler handler) {

		RequestParams params = new RequestParams();
		params.put("tel", tel);
		params.put("country_code", countryCode);
		params.put("password", pwd);
		// The platform is fixed to android here as in login and saveToken; token goes under the
		// same token key those methods use.
		params.put("platform", "android");
		
		params.put("token", token);

		String url = "user/create";
		ApiHttpClient.post(url, params, handler);
	}

	public void login(Context context, String token, String tel, String countryCode, String pwd, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();

		params.put("tel", tel);
		params.put("country_code", countryCode);
		params.put("password", pwd);
		params.put("platform", "android");
		params.put("token", token);
		params.put("type", "0");
		
		String url = "user/login";
		
		ApiHttpClient.post(context, url, params, handler);
	}

	
	
	//更新用户资料
	public void update(String uid, String name, String imgUrl, String age, String sex, String mothe,
			String studying, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
	    // Every profile field is optional, and StringUtil.isEmpty drops the blank ones so only
	    // filled fields are sent. Note that the age argument is sent under the birthday key.
	    if (!StringUtil.isEmpty(uid)) { 
	        params.put("uid", uid);
        }
		if (!StringUtil.isEmpty(name)) {
			params.put("name", name);
		}
		if (!StringUtil.isEmpty(imgUrl)) {
			params.put("profile_image_url", imgUrl);
		}
		if (!StringUtil.isEmpty(age)) {
			params.put("birthday", age);
		}
		// A sex value of "0" is skipped just like an empty one, so gender is only sent for other
		// values such as "1".
		if (!StringUtil.isEmpty(sex) && !"0".equals(sex)) {
			params.put("gender", sex);
		}
		if (!StringUtil.isEmpty(mothe)) {
			params.put("mother_language", mothe);
		}
		if (!StringUtil.isEmpty(studying)) {
			params.put("learn_language", studying);
		}

		String url = "user/update";
		ApiHttpClient.post(url, params, handler);
	}

	public void list(Context ctx, String shopUid, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("uid", shopUid);
		params.put("type", "0");
		params.put("has_notify", "0");
		params.put("has_circle", "1");

		String url = "user/user_list";
		ApiHttpClient.get(ctx, url, params, handler);
	}

	/**
	 * 更新当前页面标记
	 * 
	 * @param senderId
	 * @param receiverId
	 * @param inFlg
	 *            0：不在，1：在
	 * @param handler
	 */
	public void updatePageFlg(String senderId, String receiverId, boolean inFlg, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("sender_uid", senderId);
		params.put("receiver_uid", receiverId);
		// The boolean becomes the string "1" for true and "0" for false, matching the 0/1 meaning
		// given in the javadoc.
		String flg = "0";
		if (inFlg) {
			flg = "1";
		}
		params.put("current_page_flg", flg);

		String url = "user/update_current_page_flg";
		ApiHttpClient.post(url, params, handler);
	}

	public void show(Context context, String uid, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("type", "0");
		String url = "user/show";

		ApiHttpClient.get(context, url, params, handler);
	}

	/**
	 * Same as the overload above, except that the caller picks type instead of the fixed "0".
	 */
	public void show(Context context, String uid, String type, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("type", type);
		String url = "user/show";

		ApiHttpClient.get(context, url, params, handler);
	}

	public void updatePwd(String tel, int type, String currentPwd, String newPassword, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("tel", tel);
		params.put("type", type);
		// old_password is left out only when currentPwd is null, so an empty string is still sent;
		// the int type is put through its own RequestParams overload.
		if (currentPwd != null){
			params.put("old_password", currentPwd);
		}
		params.put("password", newPassword);

		String url = "user/update_password";

		ApiHttpClient.post(url, params, handler);
	}

	public void delete(Context context, String master_uid, String slaver_uid, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		// master_uid goes under uid1 and slaver_uid under uid2, with a fixed user_role of "0".
		params.put("uid1", master_uid);
		params.put("uid2", slaver_uid);
		params.put("user_role", "0");
		
		String url = "user/delete_user_relationship";
		ApiHttpClient.post(context, url, params, handler);
	}

	public void saveToken(String useruid, String pushToken, AsyncHttpResponseHandler handler){
		RequestParams params = new RequestParams();
		params.put("uid", useruid);
		params.put("platform", "android");
		params.put("token", pushToken);
		params.put("type", "0");

		String url = "user/save_token";
		ApiHttpClient.post(url, params, handler);
	}
	public void logout(String uid, AsyncHttpResponseHandler handler){
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("type", "0");

		String url = "user/logout";
		ApiHttpClient.post(url, params, handler);
	}
	
	public void ali_login(String alipayUid, String auth_code,
			String pushToken, AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();
		params.put("alipay_user_id", alipayUid);
		params.put("auth_code", auth_code);
		// country_code 86 and is_develop 1 are fixed values put as ints, and the push token goes
		// under the token key.
		params.put("country_code", 86);
		params.put("platform", "android");
		params.put("token", pushToken);
		params.put("is_develop", 1);
		
		String url = "user/alipay_login";
		ApiHttpClient.post(url, params, handler);
	}
}
