/*
 * Receives WeChat Pay's result intent. onCreate and onNewIntent pass the intent to the IWXAPI,
 * which calls back onResp with the outcome. onResp wraps the response in a WXPayEvent, posts it on
 * the default EventBus and finishes, so screens subscribed for the payment learn the result
 * without this one showing anything.
 */
package com.tallelio.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tallelio.event.WXPayEvent;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import de.greenrobot.event.EventBus;

/**
 * WeChat Pay's answer screen: hands the pay result to the waiting screens as a WXPayEvent and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, Util.APP_ID, false);
        // An intent the SDK does not recognise closes the screen at once, since no onResp will
        // follow.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent current when this instance is reused.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests from WeChat are ignored; only responses lead anywhere.
     */
    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WXPayEvent event = new WXPayEvent();
        event.resp = resp;
        // The whole BaseResp travels in the event, so subscribers read errCode and the other
        // fields themselves.
        EventBus.getDefault().post(event);
        finish();
    }
}
