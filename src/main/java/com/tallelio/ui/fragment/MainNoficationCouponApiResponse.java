/*
 * Shows the coupon amount from the coupon API on the notification fragment's register button and
 * logs the raw reply. The start, finish and failure callbacks do nothing, so a failed request
 * leaves the button's label unchanged.
 */
package com.tallelio.ui.fragment;

import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.util.TLog;

import org.json.JSONObject;

class MainNoficationCouponApiResponse extends ApiJsonResponse {
    final MainNoficationFragment fragment;

    MainNoficationCouponApiResponse(MainNoficationFragment f) {
        this.fragment = f;
    }

    public void onStart() {
    }

    @Override
    public void onFinish() {
    }

    public void onApiFailure(int code, String msg) {
    }

    public void onApiSuccess(JSONObject response) {
        // The label reads "Register now, get N yuan of study grant", where N is the reply's
        // "coupon" value, inserted as the server sent it.
        fragment.btnRegiest.setText("马上注册，拿" + response.optString("coupon") + "元助学金");
        TLog.log(response.toString());
    }
}
