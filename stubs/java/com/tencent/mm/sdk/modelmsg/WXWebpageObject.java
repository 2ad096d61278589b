/* Stand-in for the WeChat SDK's modelmsg.WXWebpageObject (not served): a shared web page link. */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;

    public WXWebpageObject() {
    }
}
