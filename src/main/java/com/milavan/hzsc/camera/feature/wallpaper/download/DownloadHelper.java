/*
 * Maps a media URL to a fixed local file and starts or skips its download. The file name is the
 * MD5 of the URL plus a constant suffix, with an extension chosen by media kind. Video and audio
 * go under the app's external files directory on API levels above 29, and under the external
 * storage root otherwise; photos always go under internal files. The check methods test whether
 * that file exists. The download methods use the check to skip finished files; otherwise they
 * build a task and pass it to the DownloadManager singleton, resuming it when it is not already
 * downloading.
 */
package com.milavan.hzsc.camera.feature.wallpaper.download;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.milavan.hzsc.camera.app.QTMyApplication;

import java.io.File;

import base.base.utils.utils.action.Md5Utils;
import base.utils.utils.utils.PathUtils;

public class DownloadHelper {

    /**
     * Each path starts and ends with a separator, so it is appended directly to a base directory
     * path.
     */
    public static final String VIDEO_SAVE_PATH = File.separator + "wallpaper" + File.separator + "video" + File.separator;
    public static final String RING_SAVE_PATH = File.separator + "wallpaper" + File.separator + "Ring" + File.separator;
    public static final String PHOTO_SAVE_PATH = File.separator + "wallpaper" + File.separator + "photo" + File.separator;

    /**
     * Returns true only when the .mp4 file for this URL already exists. A null or empty URL
     * returns false without touching the filesystem.
     */
    public static boolean checkAppDownload(final String apkUrl) {
        if (TextUtils.isEmpty(apkUrl))
            return false;

        String filePath = getVideoSavePath(apkUrl);
        return new File(filePath).exists();
    }


    public static boolean checkAudioDownload(final String audioUrl) {
        if (TextUtils.isEmpty(audioUrl))
            return false;

        String filePath = getRingSavePath(audioUrl);
        return new File(filePath).exists();
    }

    public static boolean checkPhotoDownload(final String photoUrl) {
        if (TextUtils.isEmpty(photoUrl))
            return false;

        String filePath = getPhotoSavePath(photoUrl);
        return new File(filePath).exists();
    }

    /**
     * Returns null when the URL is empty, when the file already exists (after onAlreadyDownload
     * fires), or when an exception occurs before a task is assigned. Otherwise it returns the
     * manager's task, or the locally built task if the manager returned null.
     */
    public static DownloadTask downloadAudioUrl(String audioUrl, IDownloadTaskListener listener) {
        DownloadTask downloadTask = null;
        // Any exception is swallowed, including one from a null listener in the already-downloaded
        // case. The method then returns whatever downloadTask held at that point.
        try {
            if (!TextUtils.isEmpty(audioUrl)) {
                if (checkAudioDownload(audioUrl)) {
                    listener.onAlreadyDownload();
                } else {
                    DownloadTask newTask = DownloadHelper.getAudioDownloadTask(audioUrl);
                    if (newTask != null) {
                        IDownloadManager downloadManager = DownloadManager.getInstance(QTMyApplication.instance.getApplication());
                        // A manager task that is not already downloading is resumed by its id, so
                        // both a new task and a paused one start transferring.
                        downloadTask = downloadManager.addDownloadTask(newTask, listener);
                        if (downloadTask != null) {
                            if (downloadTask.getDownloadStatus() != DownloadTask.STATUS_DOWNLOADING) {
                                downloadManager.resume(downloadTask.getId());
                            }
                        } else {
                            // The caller still gets a task object when the manager hands back
                            // null.
                            downloadTask = newTask;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return downloadTask;
    }

    public static DownloadTask downloadPhotoUrl(String photoUrl, IDownloadTaskListener listener) {
        DownloadTask downloadTask = null;
        try {
            if (!TextUtils.isEmpty(photoUrl)) {
                if (checkPhotoDownload(photoUrl)) {
                    listener.onAlreadyDownload();
                } else {
                    DownloadTask newTask = DownloadHelper.getPhotoDownloadTask(photoUrl);
                    if (newTask != null) {
                        IDownloadManager downloadManager = DownloadManager.getInstance(QTMyApplication.instance.getApplication());
                        downloadTask = downloadManager.addDownloadTask(newTask, listener);
                        if (downloadTask != null) {
                            if (downloadTask.getDownloadStatus() != DownloadTask.STATUS_DOWNLOADING) {
                                downloadManager.resume(downloadTask.getId());
                            }
                        } else {
                            downloadTask = newTask;
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return downloadTask;
    }

    /**
     * Same flow as downloadAudioUrl, but for .mp4 video files.
     */
    public static DownloadTask downloadUrl(String apkUrl, IDownloadTaskListener listener) {
        DownloadTask downloadTask=null;
        try {
            if (!TextUtils.isEmpty(apkUrl)) {
                if (checkAppDownload(apkUrl)) {
                    listener.onAlreadyDownload();
                } else {
                    DownloadTask newTask = DownloadHelper.getDownloadTask(apkUrl);
                    if (newTask != null) {
                        IDownloadManager downloadManager = DownloadManager.getInstance(QTMyApplication.instance.getApplication());
                        downloadTask = downloadManager.addDownloadTask(newTask, listener);
                        if (downloadTask != null) {
                            if (downloadTask.getDownloadStatus() != DownloadTask.STATUS_DOWNLOADING) {
                                downloadManager.resume(downloadTask.getId());
                            }
                        } else {
                            downloadTask = newTask;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Unlike the audio and photo variants, this one logs the failure before returning.
            Log.e("yichang",e.toString());
        }
        return downloadTask;
    }


    //转换下载任务
    public static DownloadTask getAudioDownloadTask(String audioUrl) {
        DownloadTask downloadTask = null;
        if (!TextUtils.isEmpty(audioUrl)) {
            // The same URL always hashes to the same id, so it always maps to the same file name
            // and task id across calls.
            String id = Md5Utils.encode(audioUrl + "com.lxzj.tools.qwspxzj");
            String fileName = PathUtils.withExtension(id, ".aac");
            String saveDir;
            // API 30 and above save under the app-specific external directory, for example
            // getExternalFilesDir(null) followed by /wallpaper/Ring/. API 29 and below save under
            // the external storage root.
            if (Build.VERSION.SDK_INT > 29) {
                saveDir = QTMyApplication.instance.getApplication().getExternalFilesDir(null).getAbsolutePath() + RING_SAVE_PATH;
            } else {
                saveDir = Environment.getExternalStorageDirectory().getPath() + RING_SAVE_PATH;
            }
            downloadTask = new DownloadTask();
            downloadTask.setFileName(fileName);
            downloadTask.setSaveDirPath(saveDir);
            downloadTask.setId(id);
            downloadTask.setUrl(audioUrl);
        }
        // Null for a null or empty URL, which is how the download methods skip starting a task.
        return downloadTask;
    }

    //转换下载任务
    public static DownloadTask getDownloadTask(String apkUrl) {
        DownloadTask downloadTask = null;
        if (!TextUtils.isEmpty(apkUrl)) {
            String id = Md5Utils.encode(apkUrl + "com.lxzj.tools.qwspxzj");
            String fileName = PathUtils.withExtension(id, ".mp4");
            String saveDir;
            if (Build.VERSION.SDK_INT > 29) {
                saveDir = QTMyApplication.instance.getApplication().getExternalFilesDir(null).getAbsolutePath() + VIDEO_SAVE_PATH;
            } else {
                saveDir = Environment.getExternalStorageDirectory().getPath() + VIDEO_SAVE_PATH;
            }
            downloadTask = new DownloadTask();
            downloadTask.setFileName(fileName);
            downloadTask.setSaveDirPath(saveDir);
            downloadTask.setId(id);
            downloadTask.setUrl(apkUrl);
        }
        return downloadTask;
    }

    //转换下载任务
    public static DownloadTask getPhotoDownloadTask(String PhotoUrl) {
        DownloadTask downloadTask = null;
        if (!TextUtils.isEmpty(PhotoUrl)) {
            String id = Md5Utils.encode(PhotoUrl + "com.lxzj.tools.qwspxzj");
            String fileName = PathUtils.withExtension(id, ".jpg");
            // Photos always use internal app storage, whatever the API level.
            String saveDir = QTMyApplication.instance.getApplication().getFilesDir().getAbsolutePath()
                    + PHOTO_SAVE_PATH;
            downloadTask = new DownloadTask();
            downloadTask.setFileName(fileName);
            downloadTask.setSaveDirPath(saveDir);
            downloadTask.setId(id);
            downloadTask.setUrl(PhotoUrl);
        }
        return downloadTask;
    }

    /**
     * Keep this in step with getDownloadTask: same base directory choice, VIDEO_SAVE_PATH and
     * hashed .mp4 name. checkAppDownload depends on this match to recognise finished downloads.
     */
    public static String getVideoSavePath(String apkUrl) {
        String fileName = PathUtils.withExtension(Md5Utils.encode(new StringBuilder(apkUrl).append("com.lxzj.tools.qwspxzj").toString()), ".mp4");
        String filePath;
        if (Build.VERSION.SDK_INT > 29) {
            filePath = PathUtils.joinPath(new StringBuilder().append(QTMyApplication.instance.getApplication().getExternalFilesDir(null).getAbsolutePath()), VIDEO_SAVE_PATH, fileName);
        } else {
            filePath = PathUtils.joinPath(new StringBuilder().append(Environment.getExternalStorageDirectory().getPath()), VIDEO_SAVE_PATH, fileName);
        }
        return filePath;
    }

    /**
     * Must match getAudioDownloadTask's directory and .aac name, or checkAudioDownload will not
     * see completed audio files.
     */
    public static String getRingSavePath(String audioUrl) {
        String fileName = PathUtils.withExtension(Md5Utils.encode(new StringBuilder(audioUrl).append("com.lxzj.tools.qwspxzj").toString()), ".aac");
        String filePath;
        if (Build.VERSION.SDK_INT > 29) {
            filePath = PathUtils.joinPath(new StringBuilder().append(QTMyApplication.instance.getApplication().getExternalFilesDir(null).getAbsolutePath()), RING_SAVE_PATH, fileName);
        } else {
            filePath = PathUtils.joinPath(new StringBuilder().append(Environment.getExternalStorageDirectory().getPath()), RING_SAVE_PATH, fileName);
        }
        return filePath;
    }

    /**
     * Must match getPhotoDownloadTask's internal files directory and .jpg name, since
     * checkPhotoDownload relies on this path.
     */
    public static String getPhotoSavePath(String photoUrl) {
        String fileName = PathUtils.withExtension(Md5Utils.encode(new StringBuilder(photoUrl).append("com.lxzj.tools.qwspxzj").toString()), ".jpg");
        String filePath = PathUtils.joinPath(new StringBuilder().append(QTMyApplication.instance.getApplication().getFilesDir().getAbsolutePath()), PHOTO_SAVE_PATH, fileName);
        return filePath;
    }


}
