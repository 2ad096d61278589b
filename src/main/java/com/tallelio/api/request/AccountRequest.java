/*
 * Builds the account calls and posts each one through ApiHttpClient, which adds the access token.
 * These cover the pay password change, withdrawal, balance, income list and WeChat binding. list
 * and bind pass a Context, so their requests can be cancelled with that Context; the other three
 * do not.
 */
package com.tallelio.api.request;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallelio.api.ApiHttpClient;

public class AccountRequest {
    /**
     * 修改支付密码*
     */
    public void updatePwd(String uid, String password, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("password", password);
        String url = "account/update_pay_pwd";
        ApiHttpClient.post(url, params, handler);
    }

    /**
     * 提现*
     */
    public void cash(String uid, String fee, String password, int type, String account, String name, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("total_fee", fee);
        // pay_type is sent as the given int, while fee goes out as the string passed in.
        params.put("pay_type", type);
        params.put("pay_password", password);
        params.put("name", name);
        params.put("account", account);
        String url = "account/withdraw_cash";
        ApiHttpClient.post(url, params, handler);
    }

    /**
     * 我的钱包余额*
     */
    public void balance(String uid, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        String url = "account/get_balance";
        ApiHttpClient.post(url, params, handler);
    }

    /**
     * 收入明细列表*
     */
    public void list(Context context, String uid, String type, int page, int count, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("page", page);
        params.put("type", type);
        // The count argument is sent under the key pre_page_count, next to page.
        params.put("pre_page_count", count);
        String url = "account/account_list";
        // Context form, so this request can be cancelled through HttpApi.cancle with the same
        // context.
        ApiHttpClient.post(context, url, params, handler);
    }

    public void bind(Context context, String uid, String openid, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("open_id", openid);
        // type is fixed to "0" for this binding call.
        params.put("type", "0");
        String url = "account/bind_wechat";
        ApiHttpClient.post(context, url, params, handler);
    }

}
