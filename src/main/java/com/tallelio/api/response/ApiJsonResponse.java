/*
 * A base for response handlers: subclasses override the onApi hooks, which are empty here, and
 * receive an already parsed result. It can carry a userData object, so a handler knows which item
 * the request was for. When that item is a MessageModel, a failed send can be marked on it and its
 * list redrawn.
 */
package com.tallelio.api.response;

import android.widget.BaseAdapter;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.tallelio.db.MessageModel;

import org.json.JSONArray;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/**
 * Unwraps the server's envelope {"err_code": "0", "msg": ..., "data": ...}: err_code 0 hands data
 * to the onApiSuccess form that fits it, any other code (or a failed request) goes to
 * onApiFailure.
 */
public class ApiJsonResponse extends AsyncHttpResponseHandler {
    private Object userData;

    public void setUserData(Object userData) {
        this.userData = userData;
    }

    public Object getUserData() {
        return userData;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        JSONObject json;
        try {
            // Any body that is not a JSON object, including an empty or null one, is reported as a
            // parse failure with the HTTP status as the code.
            json = new JSONObject(new String(responseBody, "UTF-8"));
        } catch (Exception e) {
            onApiFailure(statusCode, "数据解析失败");
            return;
        }
        // A missing err_code reads as -1 and counts as a failure. optInt also turns the string "0"
        // into 0.
        int code = json.optInt("err_code", -1);
        if (code != 0) {
            // The three-argument failure form gets any data array as errors. Its default drops
            // them and calls the two-argument form.
            onApiFailure(code, json.optString("msg"), json.optJSONArray("data"));
            return;
        }
        Object data = json.opt("data");
        if (data instanceof JSONArray) {
            onApiSuccess((JSONArray) data);
        } else {
            // A null or scalar data becomes an empty object, so the object form never receives
            // null.
            onApiSuccess(data instanceof JSONObject ? (JSONObject) data : new JSONObject());
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // Transport failures pass the HTTP status as the code, so server codes and HTTP codes both
        // reach onApiFailure.
        onApiFailure(statusCode, "网络请求失败");
    }

    public void onApiSuccess(JSONObject response) {
    }

    public void onApiSuccess(JSONArray response) {
    }

    public void onApiFailure(int code, String msg) {
    }

    public void onApiFailure(int code, String msg, JSONArray errors) {
        onApiFailure(code, msg);
    }

    /**
     * Marks the message this request carries as failed and redraws the list.
     */
    public void updateUserDataModelFail(BaseAdapter adapter) {
        markFail(userData, adapter);
    }

    static void markFail(Object userData, BaseAdapter adapter) {
        // Only a MessageModel is marked. Any other userData, including null, leaves the row and
        // the adapter untouched.
        if (userData instanceof MessageModel) {
            MessageModel model = (MessageModel) userData;
            model.state = MessageModel.MSG_STATE_FAIL;
            model.save();
            adapter.notifyDataSetChanged();
        }
    }
}
