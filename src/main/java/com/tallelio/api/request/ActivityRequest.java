/*
 * Posts an empty parameter set to the recharge list endpoint, tied to the given Context. Since
 * ApiHttpClient adds the access token, that token is the only parameter sent.
 */
package com.tallelio.api.request;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallelio.api.ApiHttpClient;

public class ActivityRequest {
    /**
     * 充值活动列表*
     */
    public void showRechargeMoneyList(Context ctx, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        String url = "activity/show_recharge_money_list";
        ApiHttpClient.post(ctx, url, params, handler);
    }

}
