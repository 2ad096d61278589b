/*
 * Asks the server whether a newer app version exists and, if so, offers to download it. update
 * reuses one shared instance, setting the context and the blocking flag before every check.
 * checkVersionInfo sends the UMENG app key, the channel and the installed version. A newer
 * version_code leads to showNoticeDialog, which on Wi-Fi starts a download of update.apk into
 * AppConfig.DEFAULT_SAVE_FILE_PATH. When the download finishes, a download-complete intent is
 * handed directly to a new UpdateReceiver. In blocking mode the check shows a wait dialog and
 * reports when the app is already current.
 */
package com.tallelio.util;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.coolerfall.download.DownloadListener;
import com.coolerfall.download.DownloadRequest;
import com.tallelio.AppConfig;
import com.tallelio.AppContext;
import com.tallelio.api.HttpApi;
import com.tallelio.api.response.ApiJsonResponse;
import com.tallelio.receiver.UpdateReceiver;

import org.json.JSONObject;

public class UpdateManager {
    private static UpdateManager instance;
    Context ctx;
    /**
     * When true the check is visible to the user: a wait dialog while it runs and a toast when no
     * update exists.
     */
    boolean isBlock=false;
    /**
     * Created lazily and set to null on dismiss, so the next show builds a dialog for whatever ctx
     * is current.
     */
    private ProgressDialog _waitDialog;

    /**
     * The constructor's context is overwritten here at once, so the latest caller's context is
     * always the one used.
     */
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
                // Runs after both success and failure; hideWaitDialog does nothing when no dialog
                // is showing.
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

                // optInt reads a missing version_code as 0, so it never exceeds a positive
                // installed code.
                if (response.optInt("version_code") > TDevice.getVersionCode()) {

                    showNoticeDialog(verName, log, apkUrl,isForce);
                } else if (isBlock) {
                    AppContext.showToast("当前是最新版本");
                }
            }
        });
    }

    public void showNoticeDialog(String verName, String verLog, final String apkUrl,int isForce) {

        // Off Wi-Fi only a toast appears; the update dialog is not shown at all.
        if (!TDevice.isWifiOpen()) {
            AppContext.showToast(ctx, "建议您在wifi网络环境下更新");
        } else {
            DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    AppContext.showToast("程序正在后台下载，可在通知栏查看下载进度");
                    // A new receiver per confirmation, captured by the download listener below.
                    final UpdateReceiver receiver = new UpdateReceiver();

                    // 下载操作: the finished file goes to UpdateReceiver as the system's
                    // download-complete broadcast would, with the download's id
                    DownloadRequest request = new DownloadRequest().setUrl(apkUrl)
                            .setDestFilePath(AppConfig.DEFAULT_SAVE_FILE_PATH + "update.apk")
                            .setDownloadListener(new DownloadListener() {
                                @Override
                                public void onStart(int downloadId, long totalBytes) {
                                }

                                @Override
                                public void onRetry(int downloadId) {
                                }

                                @Override
                                public void onProgress(int downloadId, long bytesWritten, long totalBytes) {
                                }

                                @Override
                                public void onSuccess(int downloadId, String filePath) {
                                    Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
                                    // downloadId is widened to long to match the type
                                    // DownloadManager uses for this extra.
                                    done.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, (long) downloadId);
                                    done.putExtra(UpdateReceiver.EXTRA_FILE, filePath);
                                    // Called directly with the application context rather than
                                    // sent as a broadcast.
                                    receiver.onReceive(AppContext.getInstance(), done);
                                }

                                @Override
                                public void onFailure(int downloadId, int statusCode, String errMsg) {
                                    AppContext.showToast("下载失败");
                                }
                            });
                    // The request id is saved as a string under app_update_id.
                    long id = new com.coolerfall.download.DownloadManager().add(request);
                    // 得到下载的id,这个id是下载事件的标示
                    AppContext.set("app_update_id", String.valueOf(id));
                }
            };

            AlertDialog.Builder builder;

            // Zero picks getConfirmDialog and any other value picks getMessageDialog; both get the
            // same download listener.
            if (isForce == 0) {
                builder = DialogUtil.getConfirmDialog(ctx, "版本更新" + verName, verLog, dialogListener);
            } else {
                builder = DialogUtil.getMessageDialog(ctx, "版本更新" + verName, verLog, dialogListener);
            }

            // Taps outside the dialog or the back key do not dismiss it.
            builder.setCancelable(false);
            builder.show();
        }
    }

    public ProgressDialog showWaitDialog(String message) {
        if (_waitDialog == null)
            _waitDialog = DialogUtil.getWaitDialog(ctx, message);

        if (_waitDialog != null) {
            // The message is set on every call because an existing dialog may be reused with new
            // text.
            _waitDialog.setMessage(message);
            _waitDialog.show();
        }

        return _waitDialog;
    }

    public void hideWaitDialog() {
        if (_waitDialog != null) {
            // Errors from dismiss are printed, and in that case _waitDialog keeps its old
            // reference.
            try {
                _waitDialog.dismiss();
                _waitDialog = null;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
