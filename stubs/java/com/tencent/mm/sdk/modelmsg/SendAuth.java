/* Stand-in for the WeChat SDK's modelmsg.SendAuth (not served): the sign-in request and its answer. */
package com.tencent.mm.sdk.modelmsg;

import android.os.Bundle;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Req extends BaseReq {

        public String scope;
        public String state;

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDAUTH;
        }
    }

    public static class Resp extends BaseResp {

        private static final String KEY_CODE = "wx_stand_in_auth_code";
        private static final String KEY_STATE = "wx_stand_in_auth_state";

        public String code;
        public String state;

        public Resp() {
        }

        /** Reads what toBundle wrote; a null bundle leaves errCode at ERR_COMM. */
        public Resp(Bundle bundle) {
            errCode = ErrCode.ERR_COMM;
            if (bundle != null) {
                fromBundle(bundle);
            }
        }

        @Override
        public int getType() {
            return ConstantsAPI.COMMAND_SENDAUTH;
        }

        @Override
        public void toBundle(Bundle bundle) {
            super.toBundle(bundle);
            bundle.putString(KEY_CODE, code);
            bundle.putString(KEY_STATE, state);
        }

        @Override
        public void fromBundle(Bundle bundle) {
            super.fromBundle(bundle);
            code = bundle.getString(KEY_CODE);
            state = bundle.getString(KEY_STATE);
        }
    }
}
