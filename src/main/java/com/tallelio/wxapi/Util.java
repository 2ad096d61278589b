/*
 * Fills a WeChat Pay PayReq from the server's prepay id, nonce and timestamp, and signs it with
 * the partner key so it can be handed to the WeChat SDK. APP_ID is public because
 * WXPayEntryActivity creates its IWXAPI with it.
 */
package com.tallelio.wxapi;

import com.tencent.mm.sdk.modelpay.PayReq;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * Builds the WeChat Pay request for an order the server created (prepay id, nonce and timestamp).
 */
public class Util {
    public static final String APP_ID = "YOUR_WX_APP_ID";
    static final String PARTNER_ID = "YOUR_WX_PARTNER_ID";
    static final String API_KEY = "YOUR_WX_API_KEY";

    /**
     * Only the three arguments vary. Each goes into both the request and the signed string, so
     * changing a field after signing would leave it out of step with req.sign.
     */
    public static PayReq BuildCallAppParams(String prepayId, String nonceStr, String timeStamp) {
        PayReq req = new PayReq();
        req.appId = APP_ID;
        req.partnerId = PARTNER_ID;
        req.prepayId = prepayId;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        // WeChat's app-pay signature: the fields in name order, then the key, MD5 in upper case.
        req.sign = md5("appid=" + req.appId + "&noncestr=" + nonceStr + "&package=" + req.packageValue
                + "&partnerid=" + req.partnerId + "&prepayid=" + prepayId + "&timestamp=" + timeStamp
                + "&key=" + API_KEY);
        return req;
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                // Each byte is masked to 0..255 and printed as two hex digits, so 0x0f gives "0f",
                // and the 16-byte digest becomes 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString().toUpperCase(Locale.US);
        } catch (Exception e) {
            // Any failure, such as a missing algorithm or encoding, gives an empty string instead
            // of an exception.
            return "";
        }
    }
}
