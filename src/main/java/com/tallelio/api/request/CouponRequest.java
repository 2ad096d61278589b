/*
 * Builds the trial card, coupon and shopping card calls and posts each one tied to the caller's
 * Context. receive and getcoupon share one endpoint, with getcoupon fixing type to "4". detail
 * sends uid only when it is not null, while the other calls always send it.
 */
package com.tallelio.api.request;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallelio.api.ApiHttpClient;

public class CouponRequest {
    /**
     * 体验卡说明*
     */
    public void detail(Context context, String uid, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // Only null is checked, so an empty uid is still sent.
        if (uid != null) {
            params.put("uid", uid);
        }
        String url = "coupon/coupon_detail";
        ApiHttpClient.post(context, url, params, handler);
    }

    /**
     * 领取体验卡*
     */
    public void receive(Context context, String uid, String type, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("type", type);
        String url = "coupon/receive_coupon";
        ApiHttpClient.post(context, url, params, handler);
    }

    /**
     * 体验卡详情*
     */
    public void coupon(Context context, String uid, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        String url = "coupon/coupon_detail_one";
        ApiHttpClient.post(context, url, params, handler);
    }

    /**
     * 领取优惠券*
     */
    public void getcoupon(Context context, String uid, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("type", "4");
        String url = "coupon/receive_coupon";
        ApiHttpClient.post(context, url, params, handler);
    }

    /**
     * 领取新手赠送代金卷*
     */
    public void getticket(Context context, String uid, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        // This call uses the user_info path rather than a coupon path.
        String url = "user_info/register_receive_ticket";
        ApiHttpClient.post(context, url, params, handler);
    }

    /**
     * 购物卡列表*
     */
    public void getTicketList(Context context, String uid, String ticket_no, String type, int page, String pre_page_count,
                              AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("ticket_no", ticket_no);
        params.put("type", type);
        params.put("page", page);
        // pre_page_count is passed as a String here, while page is an int.
        params.put("pre_page_count", pre_page_count);
        String url = "ticket/ticket_list";
        ApiHttpClient.post(context, url, params, handler);
    }

    /**
     * 根据购物卡编号购物卡*
     */
    public void getTicketByCode(Context context, String uid, String ticket_no, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("ticket_no", ticket_no);
        String url = "ticket/get_ticket_by_code";
        ApiHttpClient.post(context, url, params, handler);
    }

    /**
     * 展示的购物卡列表和体验卡列表*
     */
    public void display(Context context, AsyncHttpResponseHandler handler) {
        RequestParams params = new RequestParams();
        // No parameters beyond the access token that ApiHttpClient adds.
        String url = "app/coopen_list";
        ApiHttpClient.post(context, url, params, handler);
    }
}
