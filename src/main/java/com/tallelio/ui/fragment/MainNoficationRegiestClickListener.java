/*
 * Handles a tap on the register control. It first records a registration-click analytics event
 * through AppUtil, then opens RegiestPhoneActivity from the fragment.
 */
package com.tallelio.ui.fragment;

import android.content.Intent;
import android.view.View;

import com.tallelio.ui.activity.RegiestPhoneActivity;
import com.tallelio.util.AppUtil;

class MainNoficationRegiestClickListener implements View.OnClickListener {
    final MainNoficationFragment fragment;

    MainNoficationRegiestClickListener(MainNoficationFragment f) {
        this.fragment = f;
    }

    public void onClick(View v) {
        AppUtil.umengEvent(fragment.getContext(), "umeng_biz_click_regiest");
        Intent intent = new Intent(v.getContext(), RegiestPhoneActivity.class);
        fragment.startActivity(intent);
    }
}
