/*
 * Describes one download: its id, source url, target directory and file name, plus a status code
 * and byte progress. The descriptive fields have public setters, but the status and progress
 * setters are package-private, so only code in this download package moves a task through its
 * states. Status and both sizes are volatile, so a listener reading them on another thread sees
 * each latest write.
 */
package com.milavan.hzsc.camera.feature.wallpaper.download;

/**
 * One download: where from (url), where to (saveDirPath + fileName), its state and progress.
 */
public class DownloadTask {
    public static final int STATUS_INIT = 0;
    public static final int STATUS_PREPARE = 1;
    public static final int STATUS_DOWNLOADING = 2;
    public static final int STATUS_ERROR = 5;
    public static final int STATUS_COMPLETED = 6;

    private String id;
    private String url;
    private String fileName;
    private String saveDirPath;
    private volatile int downloadStatus = STATUS_INIT;
    private volatile long completedSize;
    private volatile long totalSize;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getSaveDirPath() {
        return saveDirPath;
    }

    public void setSaveDirPath(String saveDirPath) {
        this.saveDirPath = saveDirPath;
    }

    public int getDownloadStatus() {
        return downloadStatus;
    }

    void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    void setProgress(long completedSize, long totalSize) {
        this.completedSize = completedSize;
        this.totalSize = totalSize;
    }

    /** 0..100; 0 while the size is unknown. */
    public float getPercent() {
        // Multiplying by 100f makes the arithmetic float, so 512 of 2048 bytes gives 25.0 rather
        // than a truncated long. A zero total skips the division.
        return totalSize > 0 ? completedSize * 100f / totalSize : 0f;
    }
}
