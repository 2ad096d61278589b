/*
 * Creates payment orders for two providers and queries one of them. The coupon overloads add only
 * a "coupon" key and otherwise send the same fields to the same path.
 */
package com.tallelio.api.request;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallelio.api.ApiHttpClient;

public class PayRequest {

	// 创建wx订单
	public void wxOrder(Context ctx, String uid, float fee, String des,
			String type, AsyncHttpResponseHandler res) {
		// The float fee is put as a float, so it travels as its Java string form, for example 9.9f
		// becomes "9.9".
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("total_fee", fee);
		params.put("description", des);
		// client_ip is always put as an empty string on wx orders, while the alipay builders do
		// not put it.
		params.put("client_ip", "");
		params.put("type", type);
		String url = "pay/create_wx_order";
		ApiHttpClient.post(ctx, url, params, res);
	}
	// 创建wx订单
	public void wxOrder(Context ctx, String uid, float fee, String des,
			String type, String coupon, AsyncHttpResponseHandler res) {
		// Same request as the overload above with "coupon" added.
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("total_fee", fee);
		params.put("description", des);
		params.put("client_ip", "");
		params.put("type", type);
		params.put("coupon", coupon);
		String url = "pay/create_wx_order";
		ApiHttpClient.post(ctx, url, params, res);
	}
	// 创建alipay订单
	public void aliOrder(Context ctx, String uid, float fee, String des,
			String type, AsyncHttpResponseHandler res) {
		// Alipay order: the same uid, fee, description and type as wx, but with no client_ip.
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("total_fee", fee);
		params.put("description", des); //订单描述，标题
		params.put("type", type);
		String url = "pay/create_alipay_order";
		ApiHttpClient.post(ctx, url, params, res);
	}
	// 创建alipay订单
	public void aliOrder(Context ctx, String uid, float fee, String des,
						 String type,String coupon, AsyncHttpResponseHandler res) {
		// Same as the alipay overload above plus "coupon".
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("total_fee", fee);
		params.put("description", des); //订单描述，标题
		params.put("type", type);
		params.put("coupon", coupon);
		String url = "pay/create_alipay_order";
		ApiHttpClient.post(ctx, url, params, res);
	}

	// 查询微信支付结果
	public void query(Context ctx, String trade, AsyncHttpResponseHandler res) {
		// Queries a wx order's result by trade number.
		RequestParams params = new RequestParams();
		params.put("trade_no", trade);
		String url = "pay/query_wx_order";
		ApiHttpClient.post(ctx, url, params, res);
	}
}
