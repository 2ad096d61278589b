/*
 * Shows a PDF named by the launching intent, downloading it first when no matching local copy
 * exists. initView derives a local path from the last segment of the url. It then either loads
 * that file straight into the PDFView or queues a DownloadRequest whose listener is this activity.
 * The download callbacks update the progress text and bar, and on success call loadPdf, whose wait
 * dialog stays up until loadComplete. Cancel stops all downloads and shows a resume button that
 * queues the request again; onDestroy cancels downloads and recycles the viewer.
 */
package com.tallelio.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.coolerfall.download.DownloadListener;
import com.coolerfall.download.DownloadManager;
import com.coolerfall.download.DownloadRequest;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.tallelio.AppConfig;
import com.tallelio.R;
import com.tallelio.base.BaseActivity;
import com.tallelio.util.FileUtil;
import com.tallelio.util.TLog;

import java.io.File;

public class MaterialPdfActivity extends BaseActivity implements OnLoadCompleteListener, OnPageChangeListener, DownloadListener {

    @Bind(R.id.pdfview)
    PDFView pdfView;
    @Bind(R.id.ly_page)
    View pageLayoutView;
    @Bind(R.id.txt_page)
    TextView pageView;
    @Bind(R.id.txt_download_info)
    TextView infoView;
    @Bind(R.id.txt_title)
    TextView titleView;
    @Bind(R.id.ly_download)
    View downloadView;
    @Bind(R.id.progressBar)
    ProgressBar progressBar;
    @Bind(R.id.view_download)
    View download;
    @Bind(R.id.resume_download)
    View resumeView;
    String url;
    String path;
    String fileName;
    DownloadManager downloadManager;
    /**
     * Set only in onRetry and read only by the cancel log line.
     */
    int downloadId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_material_pdf;
    }

    @Override
    protected void initView() {

        downloadManager = new DownloadManager();
        Bundle bundle = getIntent().getExtras();
        // The extras bundle must be present; if "url" is missing the substring below throws.
        url = bundle.getString("url");
        // getLong yields 0 when "size" is absent, which the existence check treats as an unknown
        // size that any local file satisfies.
        long size = bundle.getLong("size");
        String title = bundle.getString("title");
        initActionBar(title);

        // Keeps everything after the last slash, e.g. "files/lesson/a.pdf" gives "a.pdf"; a url
        // with no slash gives -1 + 1 = 0 and keeps the whole string.
        fileName = url.substring(url.lastIndexOf("/") + 1);
        path = AppConfig.DEFAULT_SAVE_FILE_PATH + fileName;

        TLog.log(size + " " + fileName + " " + path);

        File file = new File(path);
        // An existing file is treated as complete only when its length matches the expected size
        // (or no size was given); otherwise it is downloaded again.
        if (file.exists() && (size <= 0 || file.length() == size)) {

            TLog.log(file.length() + "==" + size);
            loadPdf(file);
        } else {
            onDownload();
        }

    }

    public void onDownload() {


        DownloadRequest request = new DownloadRequest()
                .setUrl(url)
                .setDestFilePath(path)
                .setDownloadListener(this);

        // The manager reports back through this activity's onStart, onRetry, onProgress, onSuccess
        // and onFailure.
        downloadManager.add(request);

    }

    @Override
    public void loadComplete(int nbPages) {
        TLog.log("loadComplete:" + nbPages);

        hideWaitDialog();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {

        TLog.log("onPageChanged:" + page + "/" + pageCount);
        pageView.setText(page + "/" + pageCount);
    }

    @OnClick(R.id.btn_cancel_download)
    public void cancelDownload() {

        TLog.log("取消下载" + downloadId);
        // cancelAll stops every request in this manager, not only the one identified by
        // downloadId.
        downloadManager.cancelAll();

        download.setVisibility(View.GONE);
        resumeView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onStart(int downloadId, long totalBytes) {

        // Callbacks can still arrive while the activity is finishing, so view updates are skipped
        // then.
        if(isFinishing()){
            return;
        }

        TLog.log("downloadId:" + downloadId);
        infoView.setText("开始下载");
    }

    @Override
    public void onRetry(int downloadId) {
        this.downloadId=downloadId;
        infoView.setText("准备下载");
    }

    @Override
    public void onProgress(int downloadId, long bytesWritten, long totalBytes) {
        if(isFinishing()){
            return;
        }

        try {

            infoView.setText("下载中（" + FileUtil.getFileSize(bytesWritten) + "/"
                    + FileUtil.getFileSize(totalBytes) + ")");

            // The product is taken in long so large files do not overflow int: 52428800 of
            // 209715200 bytes gives 5242880000 / 209715200 = 25. A totalBytes of 0 throws
            // ArithmeticException, which the catch absorbs after the text is already set.
            int progress = (int) (100L * bytesWritten / totalBytes);
            progressBar.setProgress(progress);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onSuccess(int downloadId, String filePath) {

        if(isFinishing()){
            return;
        }

        infoView.setText("下载完成");
        downloadView.setVisibility(View.GONE);

        // The file is rebuilt from the save directory and fileName, the same value as path, rather
        // than from the filePath argument.
        File file = new File(AppConfig.DEFAULT_SAVE_FILE_PATH + fileName);
        loadPdf(file);

    }

    @Override
    public void onFailure(int downloadId, int statusCode, String errMsg) {

        if(isFinishing()){
            return;
        }
        infoView.setText("下载失败");
    }

    public void loadPdf(File file) {
        // The dialog stays up until the viewer calls loadComplete.
        showWaitDialog("加载中...");
        pageLayoutView.setVisibility(View.VISIBLE);
        pdfView.setVisibility(View.VISIBLE);
        downloadView.setVisibility(View.GONE);
        // Pages are swiped horizontally, and this activity receives the load and page-change
        // callbacks.
        pdfView.fromFile(file)
                .swipeVertical(false)
                .enableAnnotationRendering(true)
                .showMinimap(false)
                .enableSwipe(true)
                .onLoad(this)
                .onPageChange(this)
                .load();
    }

    @Override
    protected void onDestroy() {
        // Pending downloads are cancelled before the viewer is released and the base class tears
        // down.
        downloadManager.cancelAll();

        pdfView.recycle();
        super.onDestroy();
    }

    @OnClick(R.id.resume_download)
    public void resumeDownload(View view) {

        // The clicked resume button hides itself and the progress area returns while the request
        // is queued again.
        view.setVisibility(View.GONE);
        download.setVisibility(View.VISIBLE);

        onDownload();
    }
}
