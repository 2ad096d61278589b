/*
 * Reads the outgoing-call flag from the launching intent and treats its absence as an incoming
 * call. For an incoming call it stores the call id in AppContext.currentCallId, so the id outlives
 * this activity, and then accepts the call through SDKCoreHelper's VoIP manager. The activity
 * closes on every path.
 */
package com.tallelio.ui.activity;

import android.os.Bundle;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.base.BaseActivity;
import com.tallelio.util.TLog;
import com.yuntongxun.SDKCoreHelper;

/**
 * Accepts an incoming VoIP call and finishes immediately.
 */
public class UiDemoActivity extends BaseActivity {

    /**
     * These are intent action and extra keys; EXTRA_OUTGOING_CALL is the only one this class
     * reads.
     */
    public static final String ACTION_CALLBACK_CALL = "con.yuntongxun.ecdemo.intent.ACTION_VIDEO_CALLBACK";

    public static final String ACTION_VIDEO_CALL = "con.yuntongxun.ecdemo.intent.ACTION_VIDEO_CALL";

    public static final String EXTRA_OUTGOING_CALL = "con.yuntongxun.ecdemo.VoIP_OUTGOING_CALL";

    /**
     * 被叫号码
     */
    public static final String EXTRA_CALL_NUMBER = "con.yuntongxun.ecdemo.VoIP_CALL_NUMBER";

    public static final String EXTRA_CALL_NAME = "con.yuntongxun.ecdemo.VoIP_CALL_NAME";


    protected boolean mIncomingCall = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_ui_demo;
    }

    @Override
    protected void init(Bundle savedInstanceState) {

        // A missing extra defaults to false, so an intent without it counts as incoming.
        mIncomingCall = !getIntent().getBooleanExtra(EXTRA_OUTGOING_CALL, false);
        if (mIncomingCall) {//语音呼入
            AppContext.currentCallId = getIntent().getStringExtra("com.ccp.phone.callId");
            TLog.log("有语音呼入"+AppContext.currentCallId);
            SDKCoreHelper.getVoIPCallManager().acceptCall(AppContext.currentCallId);

        }

        // Reached on both paths, so an outgoing-call intent simply closes the activity without
        // doing anything.
        finish();
    }


}
