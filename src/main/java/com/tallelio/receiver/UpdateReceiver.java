/*
 * Handles a download broadcast and opens the package installer on the downloaded file when the
 * intent's id equals the app_update_id stored in AppContext. The file path comes from the
 * EXTRA_FILE extra when present. Otherwise it comes from DownloadManager's own record of that
 * download. A matching download that did not succeed is removed from the manager, and broadcasts
 * for other ids are ignored.
 */
package com.tallelio.receiver;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.tallelio.AppContext;
import com.tallelio.util.TLog;

import java.io.File;

public class UpdateReceiver extends BroadcastReceiver {
    /** The downloaded file's path, when the download did not go through the system's manager. */
    public static final String EXTRA_FILE = "file";

    @Override
    public void onReceive(Context context, Intent intent) {
        TLog.log("UpdateReceiver==================");
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // A missing extra defaults to 0, so it matches only if the stored id is also 0.
        long downId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        long app_update_id = Long.parseLong(AppContext.get("app_update_id",""));
        if (app_update_id == downId && intent.hasExtra(EXTRA_FILE)) {
            // A download made by UpdateManager's downloader hands its file in the intent.
            install(context, new File(intent.getStringExtra(EXTRA_FILE)));
        } else if (app_update_id == downId) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downId);
            Cursor c = manager.query(query);
            // An empty cursor means the manager knows no such download, and nothing happens.
            if (c.moveToFirst()) {
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                switch (status) {
                    case DownloadManager.STATUS_SUCCESSFUL:
                        String uriString = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME));
                        install(context, new File(uriString));
                        break;
                    // Any status other than success removes the download from the manager instead
                    // of installing it.
                    default:
                        manager.remove(downId);
                        break;
                }
            }
        }
    }

    /**
     * Nothing happens if the file is absent. FLAG_ACTIVITY_NEW_TASK is needed because a receiver's
     * context is not an activity.
     */
    private void install(Context context, File file) {
        if (file.exists()) {
            Uri uri = Uri.fromFile(file);
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(install);
        }
    }
}
