/*
 * Handles the coupon-detail reply for the notification fragment. It shows or hides the gift button
 * from "is_valid" and stores the "coupon_detail" array as text in fragment.couponDetail. The
 * coupon click listener later sends that text on to CouponActivity.
 */
package com.tallelio.ui.fragment;

import android.view.View;

import com.tallelio.api.response.ApiJsonResponse;

import org.json.JSONObject;

class MainNoficationCouponDetailApiResponse extends ApiJsonResponse {
    final MainNoficationFragment fragment;

    MainNoficationCouponDetailApiResponse(MainNoficationFragment f) {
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
        // When btnGif is null, the visibility step is skipped, but couponDetail below is still
        // updated.
        if (fragment.btnGif != null) {
            // optInt returns 0 for a missing or non-numeric "is_valid", so only an explicit 1
            // shows the button; 0, 2 or an absent key hide it.
            if (response.optInt("is_valid") == 1) {
                fragment.btnGif.setVisibility(View.VISIBLE);
            } else {
                fragment.btnGif.setVisibility(View.GONE);
            }
        }
        // The array is kept as its JSON text so it can travel as a plain string Intent extra. A
        // reply without the array leaves the previous value in place.
        if (response.optJSONArray("coupon_detail") != null) {
            fragment.couponDetail = response.optJSONArray("coupon_detail").toString();
        }
    }
}
