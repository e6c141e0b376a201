/*
 * Receives each step of a download along with the task, so its status and percent can be read.
 * onError adds an int code, and onAlreadyDownload carries no task.
 */
package com.milavan.hzsc.camera.feature.wallpaper.download;

/**
 * Download progress callbacks; they may arrive on a worker thread.
 */
public interface IDownloadTaskListener {
    void onPrepare(DownloadTask downloadTask);

    void onStart(DownloadTask downloadTask);

    void onDownloading(DownloadTask downloadTask);

    void onPause(DownloadTask downloadTask);

    void onCancel(DownloadTask downloadTask);

    void onCompleted(DownloadTask downloadTask);

    void onError(DownloadTask downloadTask, int errorCode);

    void onAlreadyDownload();
}
