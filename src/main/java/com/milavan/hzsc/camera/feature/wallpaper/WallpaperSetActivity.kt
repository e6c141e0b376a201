/*
 * Shows one wallpaper image and lets the user download it to the gallery or apply it as the system
 * wallpaper. The image comes from the static wallPaperBean set by actionStart. Whether the back
 * button is enabled doubles as a busy flag: downloading and applying disable it, the back key and
 * both click handlers check it, and the result callbacks enable it again. Download progress
 * arrives through IDownloadTaskListener callbacks. Applying decodes the saved file on a worker
 * thread and reports back through onWallpaperResult on the UI thread.
 */
package com.milavan.hzsc.camera.feature.wallpaper

import android.annotation.SuppressLint
import android.app.WallpaperManager
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.jakewharton.rxbinding.view.RxView
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.base.QTBaseActivity
import com.milavan.hzsc.camera.feature.wallpaper.download.DownloadHelper
import com.milavan.hzsc.camera.feature.wallpaper.download.DownloadTask
import com.milavan.hzsc.camera.feature.wallpaper.download.IDownloadTaskListener
import app.camera.core.common.util.PermissionHelper
import app.core.common.util.module.edit.image.tools.ImageSaveUtils
import com.milavan.hzsc.camera.utils.StatusBarUtils
import common.util.AppInfo
import java.util.concurrent.TimeUnit

class WallpaperSetActivity : QTBaseActivity() {


    companion object {
        @JvmField
        var wallPaperBean: WallPaperBean? = null

        /**
         * Stores the bean before calling startActivity so that initV finds it when the new
         * activity is created.
         */
        fun actionStart(context: Context, wallPaperBean: WallPaperBean) {
            this.wallPaperBean = wallPaperBean
            context.startActivity(Intent(context, WallpaperSetActivity::class.java))
        }
    }


    /**
     * 执行设置逻辑
     */
    @SuppressLint("MissingPermission")
    private fun applyWallpaper(){
        // Without a bean or URL this does nothing; a file that is not yet downloaded only produces
        // a toast.
        val url = wallPaperBean?.url?:return

        if (!DownloadHelper.checkPhotoDownload(url)){
            AppInfo.showToast("请下载后再来设置哦")
            return
        }
        
        // Disabling back marks the activity busy, and ll_set shows as the progress indicator until
        // onWallpaperResult clears both.
        findViewById<LinearLayout>(R.id.ll_back).isEnabled = false
        findViewById<ImageView>(R.id.ll_set).visibility = View.VISIBLE
        val wallpaperManager = WallpaperManager.getInstance(applicationContext)
        val path = DownloadHelper.getPhotoSavePath(url)

        // Decoding and setBitmap run off the UI thread; any exception is reported as failure
        // instead of crashing the worker.
        Thread {
            try {
                val bitmap = BitmapFactory.decodeFile(path)
                wallpaperManager.setBitmap(bitmap)
                onWallpaperResult(true)
            } catch (e: Exception) {
                onWallpaperResult(false)
            }
        }.start()
    }


    @SuppressLint("CheckResult")
    private fun checkAndRequestPermission() {
        if (!AppInfo.isNetworkAvailable()) {
            Toast.makeText(this, "网络连接异常！", Toast.LENGTH_LONG).show()
            return
        }
        // Request code 1. The download starts only from the grant callback, so nothing is fetched
        // without storage permission.
        PermissionHelper.requestPermissions(
            this,
            PermissionHelper.STORAGE_PERMISSIONS,
            1
        ) {
            startDownload()
        }
    }


    /**
     * 设置结果回调
     */
    private fun onWallpaperResult(success: Boolean) {
        runOnUiThread {
            // The worker thread can finish after the user has left, so stale views are not touched
            // then.
            if (isFinishing || isDestroyed) return@runOnUiThread
            findViewById<LinearLayout>(R.id.ll_back).isEnabled = true
            findViewById<ImageView>(R.id.ll_set).visibility = View.GONE
            if (success) {
                AppInfo.showToast("设置成功")
                finish()
            } else {
                AppInfo.showToast("设置失败")
            }
        }
    }



    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK){
            // While busy, every back key event is consumed, so a download or apply in progress
            // cannot be abandoned with the hardware key.
            if (!findViewById<LinearLayout>(R.id.ll_back).isEnabled){
                return true
            }
        }

        return super.dispatchKeyEvent(event)
    }



    private fun refreshUI(){
        val url = wallPaperBean?.url?:return
        // The download button stays visible until the file exists locally. Once it does, only the
        // set action remains.
        findViewById<LinearLayout>(R.id.ll_tv_download).visibility = if (DownloadHelper.checkPhotoDownload(url)) View.GONE else View.VISIBLE
    }

    private fun setDownloadUI(isDown: Boolean){
        runOnUiThread {
            // Toggles the busy flag and the progress panel together so they never disagree.
            findViewById<LinearLayout>(R.id.ll_back).isEnabled = !isDown
            findViewById<LinearLayout>(R.id.ll_download).visibility = if (isDown) View.VISIBLE else View.GONE
        }
    }

    private fun startDownload() {
        val url = wallPaperBean?.url?:return
        if (DownloadHelper.checkPhotoDownload(url)) {
            AppInfo.showToast("已下载")
            return
        }
        // Listener callbacks that touch views are posted with runOnUiThread, so they work
        // whichever thread the helper calls them from.
        DownloadHelper.downloadPhotoUrl(url, object : IDownloadTaskListener {
            override fun onAlreadyDownload() {

            }

            override fun onCancel(downloadTask: DownloadTask?) {
                setDownloadUI(false)
            }

            override fun onCompleted(downloadTask: DownloadTask?) {
                runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_back).isEnabled = true
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                    // After the download, the cached file is decoded and saved again through
                    // ImageSaveUtils. A media-scan broadcast for that path then makes it appear in
                    // the gallery.
                    var photoUrl = DownloadHelper.getPhotoSavePath(url);
                    var bitmap = BitmapFactory.decodeFile(photoUrl);
                    var path = ImageSaveUtils.saveBitmap(bitmap, this@WallpaperSetActivity);
                    sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$path")))
                    AppInfo.showToast("保存成功")
                    // This hides the download button now that the file exists.
                    refreshUI()
                }
            }

            override fun onDownloading(downloadTask: DownloadTask?) {
                runOnUiThread {
                    findViewById<LinearLayout>(R.id.ll_back).isEnabled = false
                    // The percent is truncated, so 42.7 shows as "42%". A null task or percent
                    // shows "0%".
                    findViewById<TextView>(R.id.tv_load_percent).text = "${downloadTask?.percent?.toInt() ?: 0}%"
                }
            }

            override fun onError(downloadTask: DownloadTask?, errorCode: Int) {
                runOnUiThread {
                    // Only a lost connection gets a message. Other errors just reset the busy flag
                    // and hide the progress panel.
                    if (!AppInfo.isNetworkAvailable()){
                        AppInfo.showToast("网络连接异常！")
                    }
                    findViewById<LinearLayout>(R.id.ll_back).isEnabled = true
                    findViewById<LinearLayout>(R.id.ll_download).visibility = View.GONE
                }
            }

            override fun onPause(downloadTask: DownloadTask?) {
                setDownloadUI(false)
            }

            override fun onPrepare(downloadTask: DownloadTask?) {

            }

            override fun onStart(downloadTask: DownloadTask?) {
                setDownloadUI(true)
            }

        })
    }



    override fun setLayoutId(): Int {
        return R.layout.ac_wallper_set
    }

    override fun initV(savedInstanceState: Bundle?) {

        val topLayout = findViewById<RelativeLayout>(R.id.rl_video_top)
        StatusBarUtils.setTopPadding(this, topLayout)
        // Clear the light status bar flag so the status bar icons are drawn light
        val decorView = window.decorView
        val uiOptions = decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR.inv()
        decorView.systemUiVisibility = uiOptions
        findViewById<LinearLayout>(R.id.ll_back).setOnClickListener { finish() }
        wallPaperBean?.url?.let { url ->
            Glide.with(this)
                .load(url)
                .centerCrop()
                .into(findViewById<ImageView>(R.id.iv_photo))
        }
        
        // throttleFirst passes the first click and drops any others within 2 seconds. The busy
        // check also stops a second download from starting while one is running.
        RxView.clicks(findViewById<LinearLayout>(R.id.ll_tv_download))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                if (findViewById<LinearLayout>(R.id.ll_back).isEnabled) {
                    checkAndRequestPermission()
                }
            }
        // This is the same throttling and busy check, so the wallpaper cannot be applied while a
        // download or another apply is in progress.
        RxView.clicks(findViewById<TextView>(R.id.tv_set))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                if (findViewById<LinearLayout>(R.id.ll_back).isEnabled) {
                    applyWallpaper()
                }
            }

        // This sets the initial visibility of the download button from whether the file is already
        // saved.
        refreshUI()
    }

    override fun initD() {

    }


}
