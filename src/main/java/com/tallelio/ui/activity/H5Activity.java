/*
 * Shows a web page named in the launching intent and turns certain link clicks inside it into
 * native actions. init reads url, title and share_url from the intent extras and prepares the
 * WeChat API and the share dialog; initView depends on those values when it loads the page and
 * installs a WebViewClient that parses each clicked URL. flagIndex, shareTitle, shareContent and
 * shareUrl are shared state: the client writes them, and onShare, sendFriend and sendCircle read
 * them later when the dialog calls back through its listener.
 */
package com.tallelio.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.Bind;

import com.tallelio.AppContext;
import com.tallelio.R;
import com.tallelio.base.BaseActivity;
import com.tallelio.ui.widget.ShareWeixinDialog;
import com.tallelio.util.TLog;
import com.tallelio.util.WeixinShareManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.social.UMPlatformData;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class H5Activity extends BaseActivity implements ShareWeixinDialog.ShareWeixinDialogListener {

    String url;
    String title;
    String shareUrl;
    ShareWeixinDialog shareWindow;

    private IWXAPI api;

    @Override
    protected void init(Bundle savedInstanceState) {
        Bundle bundle = getIntent().getExtras();
        url = bundle.getString("url");
        title = bundle.getString("title");
        shareUrl = bundle.getString("share_url");
        if (!TextUtils.isEmpty(shareUrl)) {
            shareUrl = shareUrl + "?from=android&uid=" + AppContext.getUid();
            TLog.log("shareLink== " + shareUrl);
        }

        api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID", true);
        api.registerApp("YOUR_WEIXIN_APP_ID");

        shareWindow = ShareWeixinDialog.newInstance();
        shareWindow.setShareWeixinDialogListener(this);
    }

    @Override
    protected void initView() {
        initActionBar(title);
        webView.loadUrl(url);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);//开启JS支持
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String[] temp = url.split("&");
                // flagIndex is reset on every click, but shareTitle and shareContent keep their
                // values from earlier clicks when a URL lacks them.
                flagIndex = "";
                for (int i = 0; i < temp.length; i++) {
                    String flag = temp[i];

                    if (flag.indexOf("open_flag") != -1) {// 分析URL,判断画面类型
                        flagIndex = flag;
                    }

                    if (flag.startsWith("text=")) {// 分享内容
                        String content = flag.substring(5);
                        try {
                            shareContent = URLDecoder.decode(content, "UTF-8");
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                    }
                    if (flag.startsWith("title=")) {// 分享标题
                        String title = flag.substring(6);
                        try {
                            shareTitle = URLDecoder.decode(title, "UTF-8");
                        } catch (UnsupportedEncodingException e1) {
                            e1.printStackTrace();
                        }
                    }
                    if (flag.indexOf("image") != -1) {// 分享图标
                    }

                    if (flag.indexOf("http://") != -1) {// 分享链接地址
                        shareUrl = flag;
                    }

                }

                // Returning true stops the WebView from navigating, and only the final else lets
                // the page load. Because the test is > 0, the action text must appear after the
                // start of the URL.
                if (url.indexOf("action=inviteUser") > 0) {
                    onShare();
                    TLog.log("邀请好友");
                } else if (url.indexOf("action=showRecharge") > 0){
                    Intent intent = new Intent(aty, PayActivity.class);
                    startActivity(intent);
                    TLog.log("充值");
                } else if (flagIndex.equals("open_flag=2")) {// 弹出分享
                    shareUrl = url;
                    onShare();
                } else {
                    return false;
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideWaitDialog();
            }
        });
        // The wait dialog shown here is dismissed in onPageFinished once the page has loaded.
        showWaitDialog("加载中...");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_h5;
    }

    /**
     * Assigned by H5Activity$$ViewBinder, which writes the field directly, so it cannot be
     * private.
     */
    @Bind(R.id.webview)
    WebView webView;

    private String flagIndex = "";
    private String shareTitle = "";
    private String shareContent = "";

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always returns true, so the key only walks web history and never closes the
        // activity through this path.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
            }// 从web相应栈中退出
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void onShare() {
        if (!api.isWXAppInstalled()) {
            showToast("手机中没有安装微信客户端");
            return;
        } else if ("".equals(shareUrl)) {
            showToast("没有加载完成数据，稍后再试！");
            return;
        }
        shareWindow.show(getFragmentManager(), "shareDialog");
    }

    @Override
    public void sendFriend() {
        WeixinShareManager wsm = WeixinShareManager.getInstance(aty);
        TLog.log("分享好友");
        UMPlatformData umMobClickOneData = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_FRIENDS, "user_id");
        MobclickAgent.onSocialEvent(aty, umMobClickOneData);

        // An empty flagIndex means no clicked URL carried open_flag, so the fixed invitation title
        // and text are sent instead of the parsed ones. Apart from the log text and UMedia type,
        // the 0 passed here is the only difference from sendCircle, which passes 1.
        if ("".equals(flagIndex)) {
            wsm.shareByWeixin(wsm.new ShareContentWebpage("Hi 朋友，送你神秘红包",
                    "学英语，用对话世界，随时随地，想学就学，首次登陆5000红包等你来抢", shareUrl, R.mipmap.fenxiang), 0, "");
        } else {
            wsm.shareByWeixin(wsm.new ShareContentWebpage(shareTitle, shareContent, shareUrl, R.mipmap.fenxiang), 0, "");
        }

        TLog.log(shareUrl);
    }

    @Override
    public void sendCircle() {
        WeixinShareManager wsm = WeixinShareManager.getInstance(aty);
        TLog.log("分享朋友圈");
        UMPlatformData umMobClickOneData = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_CIRCLE, "user_id");
        MobclickAgent.onSocialEvent(aty, umMobClickOneData);

        if ("".equals(flagIndex)) {
            wsm.shareByWeixin(wsm.new ShareContentWebpage("Hi 朋友，送你神秘红包",
                    "学英语，用对话世界，随时随地，想学就学，首次登陆5000红包等你来抢", shareUrl, R.mipmap.fenxiang), 1, "");
        } else {
            wsm.shareByWeixin(wsm.new ShareContentWebpage(shareTitle, shareContent, shareUrl, R.mipmap.fenxiang), 1, "");
        }


    }
}
