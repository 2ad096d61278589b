/*
 * Shows a web page in a WebView, with its title and share link taken from the launching intent's
 * extras. Links containing action=inviteUser or action=showRecharge are intercepted: the first
 * opens a two-option WeChat share popup, the second opens PayActivity. The popup calls back into
 * sendFriend or sendCircle, which log an analytics social event and share the page link to a
 * friend chat or to moments. initView relies on init having already set url and title.
 */
package com.tallelio.v17.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.base.BaseActivity;
import com.tallelio.ui.activity.PayActivity;
import com.tallelio.util.TLog;
import com.tallelio.util.WeixinShareManager;
import com.tallelio.v17.ui.widget.ShareWeixinPopupWindow;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.social.UMPlatformData;

public class H5Activity extends BaseActivity implements ShareWeixinPopupWindow.ShareWeixinPopupWindowListener{
    @Bind(R.id.webview)
    WebView webView;

    String url;
    String title;
    String shareUrl;

    ShareWeixinPopupWindow shareWindow;

    @Override
    protected void init(Bundle savedInstanceState) {
        Bundle param = getIntent().getExtras();
        url = param.getString("url");
        title=param.getString("title");
        shareUrl=param.getString("share_url");

        // Only a non-empty share link gets the platform and user id appended, e.g. link L becomes
        // L?from=android&uid=<uid>; an empty one stays empty, which later makes onShare refuse to
        // open the popup.
        if(!TextUtils.isEmpty(shareUrl)) {
            shareUrl = shareUrl+"?from=android&uid="+AppContext.getUid();
            TLog.log("shareLink== "+shareUrl);
        }

        // onShare uses this handle to check whether the WeChat app is installed before offering to
        // share.
        api=WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID",true);
        api.registerApp("YOUR_WEIXIN_APP_ID");

        shareWindow = new ShareWeixinPopupWindow(aty);
        shareWindow.setSharePopupListener(H5Activity.this);
    }

    @Override
    protected void initView() {
        initActionBar(title);
        webView.loadUrl(url);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true keeps the WebView from loading these action links, so they only
                // trigger the native behaviour.
                if(url.indexOf("action=inviteUser")>0){
                    onShare();
                    TLog.log("邀请好友");
                    return true;
                }else if(url.indexOf("action=showRecharge")>0){
                    Intent intent=new Intent(aty,PayActivity.class);
                    startActivity(intent);
                    TLog.log("充值");
                    return true;
                }
                // Only the two actions above are handled here; every other link is loaded by
                // the WebView itself.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideWaitDialog();
            }
        });
        // The wait dialog shown here is closed by onPageFinished once the page has loaded.
        showWaitDialog("加载中...");
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_h5;
    }

    private IWXAPI api;

    /**
     * The popup is shown only when WeChat is installed and a share link exists; the link is empty
     * when no share_url extra was passed.
     */
    public void onShare(){
        if (!api.isWXAppInstalled()){
            showToast("手机中没有安装微信客户端");
        }else if(TextUtils.isEmpty(shareUrl)){
            showToast("没有加载完成数据，稍后再试！");
        }else{
            shareWindow.show();
        }
    }

    /**
     * 监听分享按钮
     */
    @Override
    public void sendFriend() {
        WeixinShareManager wsm = WeixinShareManager.getInstance(aty);
        TLog.log("分享好友");

        // WeChat friend session scene
        int type = 0;
        // An analytics event for the friend share is recorded before the share itself is sent.
        UMPlatformData umdata = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_FRIENDS, "user_id");
        MobclickAgent.onSocialEvent(aty, umdata);
        // Sends the link as a webpage card with a fixed title, a fixed description and the
        // launcher icon as thumbnail, to the scene chosen by type.
        wsm.shareByWeixin(
                wsm.new ShareContentWebpage("Hi 朋友，送你神秘红包", "学英语，用对话世界，随时随地，想学就学，首次登录5000红包等你来抢", shareUrl, R.mipmap.ic_launcher),
                type);
        TLog.log(shareUrl);
    }

    @Override
    public void sendCircle() {
        WeixinShareManager wsm = WeixinShareManager.getInstance(aty);
        TLog.log("分享朋友圈");

        // WeChat moments (timeline) scene
        int type = 1;
        UMPlatformData umdata1 = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_CIRCLE, "user_id");
        MobclickAgent.onSocialEvent(aty, umdata1);
        // Same card as sendFriend; only the scene value and the analytics media type differ.
        wsm.shareByWeixin(wsm.new ShareContentWebpage("Hi 朋友，送你神秘红包", "学英语，用对话世界，随时随地，想学就学，首次登录5000红包等你来抢", shareUrl,
                        R.mipmap.ic_launcher),
                type);
    }
}
