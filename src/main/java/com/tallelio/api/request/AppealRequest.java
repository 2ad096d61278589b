/*
 * Builds an appeal with its parties, its text and up to pic.length picture entries, then posts it
 * tied to the caller's Context.
 */
package com.tallelio.api.request;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.tallelio.api.ApiHttpClient;

import java.io.FileNotFoundException;

public class AppealRequest {
    /**
     * 提交申诉
     */
    public void create(Context context, String appealed_id, String clazz, String student_uid, String teacher_uid, String content, String[] pic, AsyncHttpResponseHandler handler) throws FileNotFoundException {

        RequestParams params = new RequestParams();
        params.put("classify", clazz);
        params.put("appealed_id", appealed_id);
        params.put("student_uid", student_uid);
        params.put("teacher_uid", teacher_uid);
        params.put("content", content);
        // pic must not be null. Null or empty entries are skipped but keep their slot number, so
        // {"x", null, "y"} sends picture_1 and picture_3, each as a text field.
        for (int i = 0; i < pic.length; i++) {
            if (pic[i] != null && !"".equals(pic[i])) {
                params.put("picture_" + (i + 1), pic[i]);
            }
        }

        String url = "appeal/create";
        ApiHttpClient.post(context, url, params, handler);
    }
}
