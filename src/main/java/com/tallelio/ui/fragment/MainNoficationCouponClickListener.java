/*
 * Opens CouponActivity when the coupon control is tapped. It passes fragment.couponDetail as the
 * "coupon_detail" extra; MainNoficationCouponDetailApiResponse fills that field, so a tap before
 * that reply passes whatever the field held then.
 */
package com.tallelio.ui.fragment;

import android.content.Intent;
import android.view.View;

import com.tallelio.ui.activity.CouponActivity;

class MainNoficationCouponClickListener implements View.OnClickListener {
    final MainNoficationFragment fragment;

    MainNoficationCouponClickListener(MainNoficationFragment f) {
        this.fragment = f;
    }

    public void onClick(View v) {
        Intent intent = new Intent(fragment.getActivity(), CouponActivity.class);
        intent.putExtra("coupon_detail", fragment.couponDetail);
        fragment.startActivity(intent);
    }
}
