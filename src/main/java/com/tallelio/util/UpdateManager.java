package com.tallelio.util;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.tallelio.AppContext;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.receiver.UpdateReceiver;

import org.json.JSONObject;

public class UpdateManager {
    private static UpdateManager instance;
    Context ctx;
    boolean isBlock=false;
    private ProgressDialog _waitDialog;

    public static void update(Context ctx, boolean isBlock){
        if(instance==null){
            instance=new UpdateManager(ctx);
        }

        instance.setContext(ctx);
        instance.setBlock(isBlock);
        instance.checkUpdate();
    }

    public UpdateManager(Context context){
        ctx=context;
    }

    public void setBlock(boolean block){
        isBlock=block;
    }

    public void setContext(Context context){
        ctx=context;
    }

    public void checkUpdate(){
        if(isBlock){
            showWaitDialog("开始检测");
        }

        String uuid=TDevice.getMetaDataValue("UMENG_APPKEY");
        String channel=TDevice.getMetaDataValue("UMENG_CHANNEL");
        int verCode=TDevice.getVersionCode();
        String verName=TDevice.getVersionName();
        HttpApi.appVersion.checkVersionInfo(ctx, uuid, channel, verCode, verName, new ApiJsonResponse() {
            @Override
            public void onFinish() {
                hideWaitDialog();
            }

            @Override
            public void onApiFailure(int statusCode, String error_msg) {
                AppContext.showToast(error_msg);
            }

            @Override
            public void onApiSuccess(JSONObject response) {
                String log = response.optString("update_log");
                String verName = response.optString("version_name");
                String apkUrl = response.optString("apk_url");
                int isForce=response.optInt("is_force_update");

                if (response.optInt("version_code") > TDevice.getVersionCode()) {

                    showNoticeDialog(verName, log, apkUrl,isForce);
                } else if (isBlock) {
                    AppContext.showToast("当前是最新版本");
                }
            }
        });
    }

    public void showNoticeDialog(String verName, String verLog, final String apkUrl,int isForce) {

        if (!TDevice.isWifiOpen()) {
            AppContext.showToast(ctx, "建议您在wifi网络环境下更新");
        } else {
            DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppContext.showToast("程序正在后台下载，可在通知栏查看下载进度");
                    IntentFilter filter = new IntentFilter();
                    filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                    filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
                    UpdateReceiver receiver = new UpdateReceiver();
                    AppContext.getInstance().registerReceiver(receiver, filter);

                    DownloadManager manager = (DownloadManager) ctx.getSystemService(Context.DOWNLOAD_SERVICE);
                    Uri uri = Uri.parse(apkUrl);
                    DownloadManager.Request request = new DownloadManager.Request(uri);
                    // 设置允许使用的网络类型，这里是移动网络和wifi都可以
                    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE
                            | DownloadManager.Request.NETWORK_WIFI);

                    request.setVisibleInDownloadsUi(false);
                    // 设置通知栏的标题
                    request.setTitle("对话世界");

                    // 下载操作
                    long id = manager.enqueue(request);
                    // 得到下载的id,这个id是下载事件的标示
                    AppContext.set("app_update_id", String.valueOf(id));
                }
            };

            AlertDialog.Builder builder;

            if (isForce == 0) {
                builder = DialogUtil.getConfirmDialog(ctx, "版本更新" + verName, verLog, dialogListener);
            } else {
                builder = DialogUtil.getMessageDialog(ctx, "版本更新" + verName, verLog, dialogListener);
            }

            builder.setCancelable(false);
            builder.show();
        }
    }

    public ProgressDialog showWaitDialog(String message) {
        if (_waitDialog == null)
            _waitDialog = DialogUtil.getWaitDialog(ctx, message);

        if (_waitDialog != null) {
            _waitDialog.setMessage(message);
            _waitDialog.show();
        }

        return _waitDialog;
    }

    public void hideWaitDialog() {
        if (_waitDialog != null) {
            try {
                _waitDialog.dismiss();
                _waitDialog = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
