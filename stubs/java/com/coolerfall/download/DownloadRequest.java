/* Stand-in for the coolerfall download manager's DownloadRequest (not served): the id, source URL,
 * destination path and listener of one download. */
package com.coolerfall.download;

public class DownloadRequest {

    int downloadId = -1;
    String url;
    String destFilePath;
    DownloadListener listener;

    public DownloadRequest() {
    }

    public DownloadRequest setDownloadId(int downloadId) {
        this.downloadId = downloadId;
        return this;
    }

    public DownloadRequest setUrl(String url) {
        this.url = url;
        return this;
    }

    public DownloadRequest setDestFilePath(String destFilePath) {
        this.destFilePath = destFilePath;
        return this;
    }

    public DownloadRequest setDownloadListener(DownloadListener listener) {
        this.listener = listener;
        return this;
    }
}
