/* Stand-in for the WeChat SDK's modelbase.BaseResp (not served): WeChat's answer. toBundle/fromBundle
 * carry it in the extras of the intent that the stand-in "WeChat app" starts (see IWXAPI.sendReq). */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

    /**
     * Only three codes here; the real SDK also defines ERR_SENT_FAILED, ERR_AUTH_DENIED and
     * ERR_UNSUPPORT.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_COMM = -1;
        int ERR_USER_CANCEL = -2;
    }

    /** Extras key of the command type; an intent without it did not come from the stand-in. */
    public static final String KEY_TYPE = "wx_stand_in_type";
    private static final String KEY_ERR_CODE = "wx_stand_in_err_code";
    private static final String KEY_ERR_STR = "wx_stand_in_err_str";

    public int errCode;
    public String errStr;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, getType());
        bundle.putInt(KEY_ERR_CODE, errCode);
        bundle.putString(KEY_ERR_STR, errStr);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(KEY_ERR_CODE, ErrCode.ERR_COMM);
        errStr = bundle.getString(KEY_ERR_STR);
    }
}
