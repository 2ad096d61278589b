/*
 * Uploads files as multipart parameters. Images go to the default API path along with their width
 * and height. Sound recordings go to a separately built server base.
 */
package com.tallelio.api.request;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallelio.api.ApiHttpClient;

import java.io.File;
import java.io.FileNotFoundException;

public class FileRequest {

	/**
	 * RequestParams.put with a File throws FileNotFoundException when the file cannot be found, so
	 * the upload is never sent in that case and the exception reaches the caller.
	 */
	public void imageUpload(Context context, int w, int h, File file, AsyncHttpResponseHandler res) throws FileNotFoundException {
		RequestParams params = new RequestParams();
		params.put("image_width", w);
		params.put("image_height", h);
		params.put("Filedata", file);
		String url = "file/image_file_upload";
		ApiHttpClient.post(context, url, params, res);
	}

	/**
	 * 上传录音文件
	 * 
	 * @param context
	 * @param file
	 * @param time
	 * @param res
	 * @throws FileNotFoundException
	 */
	public void soundUpload(Context context, File file, String time, AsyncHttpResponseHandler res) throws FileNotFoundException {
		RequestParams params = new RequestParams();
		params.put("time", time);
		params.put("file", file);
		String url = "ServletService";
		// Uses the post overload that takes an explicit base, made from
		// ApiHttpClient.getServer(...) plus "service/", with "ServletService" as the path, instead
		// of the default API base.
		ApiHttpClient.post(context, ApiHttpClient.getServer("http://learning.example/") + "service/", url, params, res);
	}
}
