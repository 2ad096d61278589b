/* Stand-in for the coolerfall download manager's DownloadListener (not served): the callbacks of one
 * download, made on the thread that added it when that thread has a Looper (the main thread in the app). */
package com.coolerfall.download;

public interface DownloadListener {

    void onStart(int downloadId, long totalBytes);

    void onRetry(int downloadId);

    void onProgress(int downloadId, long bytesWritten, long totalBytes);

    void onSuccess(int downloadId, String filePath);

    void onFailure(int downloadId, int statusCode, String errMsg);
}
