/*
 * Settings screen that opens sub-screens, shares a fixed link to WeChat, logs out, calls support,
 * checks for updates and can download a new APK. initView registers with WeChat through IWXAPI,
 * prepares the share dialog and its content, and shows the logout button only for a logged-in
 * user. The dialog calls back sendFriend or sendCircle; each logs a Umeng social event and hands
 * the prepared content to WeixinShareManager. showNoticeDialog, on Wi-Fi and after confirmation,
 * registers UpdateReceiver for download broadcasts, enqueues the APK with DownloadManager and
 * keeps the request id under "app_update_id".
 */
package com.tallelio.ui.activity;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;

import butterknife.Bind;
import butterknife.OnClick;

import com.tallelio.AppContext;
import com.tallelio.AppManager;
import com.tallelio.R;
import com.tallelio.base.BaseActivity;
import com.tallelio.receiver.UpdateReceiver;
import com.tallelio.ui.widget.ShareWeixinDialog;
import com.tallelio.util.DialogUtil;
import com.tallelio.util.SPUtil;
import com.tallelio.util.TDevice;
import com.tallelio.util.TLog;
import com.tallelio.util.UpdateManager;
import com.tallelio.util.WeixinShareManager;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.social.UMPlatformData;

public class SettingActivity extends BaseActivity
        implements ShareWeixinDialog.ShareWeixinDialogListener {

    @Bind(R.id.btn_logout)
    Button logoutBtn;

    /**
     * Created in initView; onShare reads it to check whether WeChat is installed, so initView must
     * have run first.
     */
    private IWXAPI api;
    ShareWeixinDialog shareWindow;
    /**
     * The share link, title, text and image are set once in initView and reused unchanged by both
     * share callbacks.
     */
    String shareLink;
    String shareTitle;
    String shareContent;
    Bitmap shareBitmap;

    @Override
    protected int getLayoutId(){
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        initActionBar("设置");
        // registerApp registers the app id with the WeChat client so later share requests from
        // this app are accepted.
        api = WXAPIFactory.createWXAPI(this,"YOUR_WEIXIN_APP_ID",true);
        api.registerApp("YOUR_WEIXIN_APP_ID");
        shareWindow = ShareWeixinDialog.newInstance();
        // Passing this makes the dialog's two buttons call back sendFriend and sendCircle.
        shareWindow.setShareWeixinDialogListener(this);
        shareLink = "http://share.example/article";
        shareTitle = "你好，我是对话世界，我来了，你在哪？";
        shareContent = "学语言，用对话世界。随时随地，想学就学。";
        // Decoded once here and reused as the thumbnail for both share targets.
        shareBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.settting_wechat_share);

        // Visibility follows the login state at the moment initView runs.
        if(AppContext.isLogin())
            logoutBtn.setVisibility(View.VISIBLE);
        else
            logoutBtn.setVisibility(View.GONE);
    }

    @OnClick(R.id.btn_account_security)
    public void onAccountSecurity()
    {
        Intent intent = new Intent(aty, AccountSecurityActivity.class);
        startActivity(intent);
    }
    @OnClick(R.id.btn_notifiaction)
    public void onNotifiaction(View view)
    {
        Intent intent = new Intent(aty,SettingNotifiactionActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btn_cache)
    public void onCache(View view)
    {
        Intent intent = new Intent(aty,SettingCacheActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btn_feedback)
    public void onFeedback(View view)
    {
        Intent intent = new Intent(aty, FeedbackActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btn_share)
    public void onShare(View view)
    {
        // The dialog opens only when WeChat is installed; otherwise the user sees a toast and
        // nothing else happens.
        if(!api.isWXAppInstalled())
        {
            showToast("手机中没有安装微信客户端");
        } else {
            shareWindow.show(getFragmentManager(),"shareDialog");
        }
    }

    @OnClick(R.id.btn_about)
    public void onAbout(View view)
    {
        Intent intent = new Intent(aty,AboutActivity.class);
        startActivity(intent);
    }
    @OnClick(R.id.btn_logout)
    public void onLogout()
    {
        // Nothing is logged out until the user confirms the dialog.
        DialogUtil.getConfirmDialog(aty, "确定注销登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                TLog.log("注销登录");
                // Order matters: the session is cleared, every tracked activity is finished and
                // the saved "num" value is removed before HomeActivity starts as a fresh screen.
                AppContext.getInstance().logout();
                AppManager.getAppManager().finishAllActivity();
                SPUtil.Remove(SettingActivity.this, "User","num");
                Intent intent = new Intent(aty,HomeActivity.class);
                startActivity(intent);
                aty.finish();
            }
        }).show();
    }
    @OnClick(R.id.btn_service)
    public void onService()
    {
        DialogUtil.getConfirmDialog(aty, "确定联系客服吗？", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // ACTION_CALL places the call directly, without the dialer. It needs the
                // CALL_PHONE permission; when that is not granted the handler returns without
                // calling and without asking for it.
                Intent intent = new Intent(Intent.ACTION_CALL);
                Uri data = Uri.parse("tel:" + "13800000000");
                intent.setData(data);
                if (ActivityCompat.checkSelfPermission(aty,  Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                startActivity(intent);
            }
        }).show();
    }
    @OnClick(R.id.btn_update)
    public void onUpdate()
    {
        TLog.log("点击更新");
        UpdateManager.update(aty,true);
    }

    @Override
    public void sendFriend() {
        WeixinShareManager wsm = WeixinShareManager.getInstance(aty);
        TLog.log("分享好友");
        // The Umeng social event is recorded before the share is sent, whatever the share's
        // outcome.
        UMPlatformData platform = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_FRIENDS, "user_id");
        MobclickAgent.onSocialEvent(aty,platform);

        // sendFriend passes 0 and sendCircle passes 1 as the first argument; apart from the logged
        // platform, that is the only difference between the two.
        wsm.share(0,shareLink,shareTitle,shareContent,shareBitmap);
    }

    @Override
    public void sendCircle() {
        WeixinShareManager wsm = WeixinShareManager.getInstance(aty);
        TLog.log("分享朋友圈");
        UMPlatformData platform = new UMPlatformData(UMPlatformData.UMedia.WEIXIN_CIRCLE, "user_id");
        MobclickAgent.onSocialEvent(aty,platform);
        wsm.share(1,shareLink,shareTitle,shareContent,shareBitmap);
    }
    public void showNoticeDialog(String verName, String verLog, final String apkUrl) {
        // Off Wi-Fi only the toast appears: no dialog is shown and nothing is downloaded.
        if(!TDevice.isWifiOpen())
        {
            showToast("建议您在wifi网络环境下更新");
        } else {
            DialogUtil.getConfirmDialog(aty, "版本更新" + verName, verLog, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showToast("程序正在后台下载，可在通知栏查看下载进度");
                    // 系统下载配置
                    IntentFilter filter = new IntentFilter();
                    // The receiver listens for both download completion and taps on the download's
                    // notification.
                    filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);//广播监听下载完成
                    filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);//广播监听下载中的通知栏被点击
                    BroadcastReceiver receiver = new UpdateReceiver();
                    // The receiver is registered on the application context, so it keeps listening
                    // after this activity finishes; each confirmation registers a new one.
                    AppContext.getInstance().registerReceiver(receiver, filter);

                    DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

                    Uri downloadUri = Uri.parse(apkUrl);
                    DownloadManager.Request request = new DownloadManager.Request(downloadUri);

                    // Once enqueued, the download may use Wi-Fi or mobile data, even though the
                    // dialog was offered only on Wi-Fi.
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
                    request.setVisibleInDownloadsUi(false);
                    request.setTitle("对话世界");

                    long request_id = downloadManager.enqueue(request);
                    // DownloadManager's broadcasts identify downloads by this id, which is stored
                    // as a string under "app_update_id".
                    AppContext.set("app_update_id",String.valueOf(request_id));
                }
            }).show();
        }
    }

}
