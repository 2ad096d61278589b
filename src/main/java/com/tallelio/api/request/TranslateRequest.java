/*
 * Sends text translation queries as GET requests through ApiHttpClient, with one endpoint per
 * translation service: google passes the source and target language codes with the query, while
 * youdao sends only the query. Neither call forwards its context argument.
 */
package com.tallelio.api.request;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallelio.api.ApiHttpClient;

public class TranslateRequest {

	public void google(Context context, String from, String to, String query,
			final AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();

		params.put("from", from);
		params.put("to", to);
		params.put("query", query);

		String url = "translate/by_google";
		ApiHttpClient.get(url, params, handler);

	}

	public void youdao(Context context, String query,
			final AsyncHttpResponseHandler handler) {
		RequestParams params = new RequestParams();

		params.put("query", query);

		String url = "translate/by_youdao";
		ApiHttpClient.get(url, params, handler);

	}
}
