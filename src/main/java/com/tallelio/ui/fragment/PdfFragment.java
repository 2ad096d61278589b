/*
 * Shows a PDF passed by url in the fragment's arguments, downloading it into the file folder first
 * unless a cached copy of the expected size exists. The fragment is its own download listener:
 * progress fills the info text and bar, and onSuccess opens the file in the PDF view. Cancel stops
 * every download of this manager and shows the resume button, which starts the same request again.
 */
package com.tallelio.ui.fragment;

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
import com.tallelio.base.BaseFragment;
import com.tallelio.util.FileUtil;
import com.tallelio.util.TLog;

import java.io.File;

public class PdfFragment extends BaseFragment implements
        OnLoadCompleteListener,
        OnPageChangeListener, DownloadListener {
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
    DownloadManager downloadManager;
    /**
     * Only onRetry assigns this, and only cancelDownload reads it, for its log line.
     */
    int downloadId;
    String url, fileName, path;

    @Override
    protected void initView(View rootView) {
        downloadManager = new DownloadManager();
        Bundle bundle = getArguments();
        url = bundle.getString("url");
        long size = bundle.getLong("size");
        titleView.setText(bundle.getString("title"));
        // The file name is the text after the last "/": ".../docs/a.pdf" gives "a.pdf". A url
        // without "/" gives -1 + 1 = 0, so the whole url becomes the name.
        fileName = url.substring(url.lastIndexOf("/") + 1);
        path = AppConfig.DEFAULT_SAVE_FILE_PATH + fileName;
        TLog.log(size + " " + fileName + " " + path);
        File file = new File(path);
        // A cached file whose length differs from the given size, such as a partial file left by
        // a cancelled download, is downloaded again. Without a size, an existing file is used.
        if (file.exists() && (size <= 0 || file.length() == size)) {
            TLog.log(file.length() + "==" + size);
            loadPdf(file);
        } else {
            onDownload();
        }

    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_material_pdf;
    }

    /**
     * Each call queues a new request to the same path; a cancel followed by resume starts over
     * through this method.
     */
    public void onDownload() {
        DownloadRequest request = new DownloadRequest()
                .setUrl(url)
                .setDestFilePath(path)
                .setDownloadListener(PdfFragment.this);
        downloadManager.add(request);
    }


    @Override
    public void loadComplete(int nbPages) {
        TLog.log("loadComplete:" + nbPages);
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        TLog.log("onPageChanged:" + page + "/" + pageCount);
        pageView.setText(page + "/" + pageCount);
    }

    @OnClick(R.id.btn_cancel_download)
    public void cancelDownload() {
        TLog.log("取消下载" + downloadId);
        // cancelAll stops every request of this fragment's manager, not just one id.
        downloadManager.cancelAll();
        download.setVisibility(View.GONE);
        resumeView.setVisibility(View.VISIBLE);
    }


    @Override
    public void onStart(int downloadId, long totalBytes) {
        TLog.log("downloadId:" + downloadId);
        infoView.setText("开始下载");
    }

    @Override
    public void onRetry(int downloadId) {
        this.downloadId = downloadId;
        infoView.setText("准备下载");
    }

    @Override
    public void onProgress(int downloadId, long bytesWritten,
                           long totalBytes) {
        try {
            infoView.setText("下载中（" + FileUtil.getFileSize(bytesWritten) + "/" + FileUtil.getFileSize(totalBytes) + ")");
            // The 100L makes the product a long, so files over about 21 MB do not overflow:
            // 5,000,000 of 20,000,000 bytes gives 25. A totalBytes of 0 throws
            // ArithmeticException, which the catch below swallows.
            int value = (int) (100L * bytesWritten / totalBytes);
            progressBar.setProgress(value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(int downloadId, String filePath) {
        infoView.setText("下载完成");
        downloadView.setVisibility(View.GONE);
        // The file is rebuilt from fileName rather than taken from filePath; it is the same path
        // that onDownload set as the destination.
        File file = new File(AppConfig.DEFAULT_SAVE_FILE_PATH
                + fileName);
        loadPdf(file);
    }

    @Override
    public void onFailure(int downloadId, int statusCode, String errMsg) {
        infoView.setText("下载失败");
    }

    /**
     * 加载PDF文档
     */
    public void loadPdf(File file) {
        pageLayoutView.setVisibility(View.VISIBLE);
        pdfView.setVisibility(View.VISIBLE);
        downloadView.setVisibility(View.GONE);
        // Pages turn by horizontal swipe, and this fragment receives the load and page-change
        // callbacks.
        pdfView.fromFile(file).showMinimap(false).swipeVertical(false)
                .enableSwipe(true).onLoad(this).onPageChange(this)
                .enableAnnotationRendering(true).load();
    }

    @Override
    public void onDestroyView() {
        // Downloads are cancelled before the PDF view is recycled and the views are released.
        downloadManager.cancelAll();
        pdfView.recycle();
        super.onDestroyView();
    }

    @OnClick(R.id.resume_download)
    public void resumeDownload(View v) {
        // The resume button hides itself and the progress panel returns until the new download
        // ends.
        v.setVisibility(View.GONE);
        download.setVisibility(View.VISIBLE);
        onDownload();
    }
}
