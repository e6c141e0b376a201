package com.milavan.hzsc.camera.feature.wallpaper.download;

public interface IDownloadManager {
    /** Registers the task (or finds the one with its id) with the listener, and returns it. */
    DownloadTask addDownloadTask(DownloadTask task, IDownloadTaskListener listener);

    /** Starts or resumes the registered task with this id. */
    void resume(String id);
}
