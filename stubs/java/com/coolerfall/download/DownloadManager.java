/* Stand-in for the coolerfall download manager's DownloadManager (not served): each request is a GET through
 * this manager's own android-async-http client, written straight to the destination path (parent folders
 * made). onStart comes with the first progress report (or just before success), carrying the total size.
 * A failed download (an HTTP status of 300 or more, or no connection: status 0) has its file deleted.
 * cancelAll() stops every download of this manager (android-async-http then reports no success or failure). */
package com.coolerfall.download;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import cz.msebera.android.httpclient.Header;

public class DownloadManager {

    private final AsyncHttpClient client = new AsyncHttpClient();
    private int nextId = 1;

    public DownloadManager() {
    }

    /** Starts the download and returns its id: the request's own, or a new one when it has none. */
    public int add(DownloadRequest request) {
        final int id = request.downloadId > 0 ? request.downloadId : nextId++;
        final DownloadListener listener = request.listener;
        final String destFilePath = request.destFilePath;
        File file = new File(destFilePath);
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null && !parent.isDirectory()) {
            parent.mkdirs();
        }
        client.get(request.url, new FileAsyncHttpResponseHandler(file) {
            private boolean started;

            private void reportStart(long totalBytes) {
                if (!started) {
                    started = true;
                    if (listener != null) {
                        listener.onStart(id, totalBytes);
                    }
                }
            }

            @Override
            public void onProgress(long bytesWritten, long totalSize) {
                reportStart(totalSize);
                if (listener != null) {
                    listener.onProgress(id, bytesWritten, totalSize);
                }
            }

            @Override
            public void onRetry(int retryNo) {
                if (listener != null) {
                    listener.onRetry(id);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File response) {
                reportStart(response.length());
                if (listener != null) {
                    listener.onSuccess(id, destFilePath);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File response) {
                deleteTargetFile();
                if (listener != null) {
                    String message = throwable != null && throwable.getMessage() != null
                            ? throwable.getMessage() : "HTTP " + statusCode;
                    listener.onFailure(id, statusCode, message);
                }
            }
        });
        return id;
    }

    public void cancelAll() {
        client.cancelAllRequests(true);
    }
}
