/* Stand-in for the WeChat SDK's openapi.WXAPIFactory (not served). The IWXAPI it makes talks to a plain
 * stand-in "WeChat app" that answers the way WeChat does, by starting the app's callback activity:
 * sign-in (SendAuth.Req) starts <package>.wxapi.WXEntryActivity with a SendAuth.Resp of ERR_USER_CANCEL
 * and the request's state (sign-in is not rebuilt, so no code); pay (PayReq) starts
 * <package>.wxapi.WXPayEntryActivity with a PayResp of ERR_USER_CANCEL (always unpaid); share
 * (SendMessageToWX.Req) is accepted and goes nowhere. The answer travels in the intent's extras
 * (BaseResp.toBundle), which SendAuth.Resp(Bundle) and handleIntent read back. */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

    /** The WeChat API level the stand-in app reports: at least Build.PAY_SUPPORTED_SDK_INT and 0x22000001. */
    private static final int SUPPORT_API = 0x22000001;

    /**
     * appId and checkSignature are ignored here. The real factory keeps the app id and, when
     * checkSignature is true, checks the signing certificate of the installed WeChat app.
     */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new StandInApi(context);
    }

    private static class StandInApi implements IWXAPI {

        private final Context context;

        StandInApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean registerApp(String appId) {
            // Registers nothing and always returns true, while the real call registers the app id
            // with the installed WeChat app.
            return true;
        }

        @Override
        public boolean isWXAppInstalled() {
            // Always true here, whether or not WeChat is on the device, unlike the real SDK, which
            // checks for the installed WeChat package.
            return true;
        }

        @Override
        public int getWXAppSupportAPI() {
            return SUPPORT_API;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (req instanceof SendAuth.Req) {
                SendAuth.Resp resp = new SendAuth.Resp();
                resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
                resp.state = ((SendAuth.Req) req).state;
                return answer(".wxapi.WXEntryActivity", resp);
            } else if (req instanceof PayReq) {
                PayResp resp = new PayResp();
                resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
                return answer(".wxapi.WXPayEntryActivity", resp);
            }
            return req instanceof SendMessageToWX.Req;
        }

        private boolean answer(String activity, BaseResp resp) {
            Bundle extras = new Bundle();
            resp.toBundle(extras);
            Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), context.getPackageName() + activity);
            intent.putExtras(extras);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
                return true;
            } catch (ActivityNotFoundException e) {
                return false;
            }
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            Bundle extras = intent == null ? null : intent.getExtras();
            if (extras == null || !extras.containsKey(BaseResp.KEY_TYPE)) {
                return false;
            }
            int type = extras.getInt(BaseResp.KEY_TYPE);
            BaseResp resp;
            if (type == ConstantsAPI.COMMAND_PAY_BY_WX) {
                resp = new PayResp();
                resp.fromBundle(extras);
            } else if (type == ConstantsAPI.COMMAND_SENDAUTH) {
                resp = new SendAuth.Resp(extras);
            } else {
                return false;
            }
            handler.onResp(resp);
            return true;
        }
    }
}
