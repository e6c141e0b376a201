/*
 * Lists local JPEG, PNG and BMP images from MediaStore, newest first, and hands one picked image
 * to the format conversion screen. Loading is requested from initView and again from onResume if
 * it has neither started nor finished; tryLoadAlbums guards with the isLoading and isLoaded flags,
 * runs the query on one background thread, and posts the result through a main-looper handler to
 * onAlbumsLoaded. A click checks that the file exists, is non-empty and has readable image bounds
 * before opening FormatConversionActivity. onDestroy stops the executor and drops pending posts.
 */
package com.milavan.hzsc.camera.feature.imagetools.format

import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.imagetools.format.bean.FormatPhoto
import com.milavan.hzsc.camera.feature.imagetools.format.bean.PhotoFormatAlbumBean
import com.milavan.hzsc.camera.feature.imagetools.kit.ImageToolsBaseActivity
import common.util.launchSafely
import app.camera.module.common.util.showToast
import app.photo.camera.feature.imagetools.view.format.adapter.PhotoFormatAlbumAdapter
import com.milavan.hzsc.camera.utils.StatusBarUtils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.Executors

/**
 * 格式转换入口，列出本地图库图片。
 */
class PhotoFormatListActivity : ImageToolsBaseActivity() {

    private val adapter by lazy { PhotoFormatAlbumAdapter(this) }

    /**
     * True from scheduling a query until its result is applied, so a second request in that window
     * is ignored.
     */
    private var isLoading = false
    /**
     * Once set, later onResume calls never query again.
     */
    private var isLoaded = false
    /**
     * The adapter shows this list, and the click position indexes into it.
     */
    private val albums = ArrayList<PhotoFormatAlbumBean>()
    
    /**
     * One thread, so queries run one after another.
     */
    private val executor = Executors.newSingleThreadExecutor()
    private val handler = android.os.Handler(android.os.Looper.getMainLooper())
    
    override fun getLayoutId() = R.layout.activity_photo_format_list

    override fun initData(savedInstanceState: Bundle?) {
        StatusBarUtils.setTopPadding(this, findViewById<View>(R.id.ly_top_title))
        
        findViewById<TextView>(R.id.tv_title).text = "格式转换"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener(::onBackClick)
        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_photo_album)
            .setBackgroundColor(resources.getColor(R.color.white))

        findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_photo_album).apply {
            layoutManager = LinearLayoutManager(this@PhotoFormatListActivity)
            adapter = this@PhotoFormatListActivity.adapter
            itemAnimator = null
            setHasFixedSize(true)
        }

        adapter.setOnItemClickListener(::onAlbumClick)
    }

    override fun initView() {
        launchSafely { tryLoadAlbums() }
    }

    override fun onResume() {
        super.onResume()
        if (!isLoaded && !isLoading) {
            launchSafely { tryLoadAlbums() }
        }
    }

    /**
     * 开始加载相册，正在加载或已加载时跳过
     */
    private fun tryLoadAlbums() {
        if (isLoading || isLoaded) return
        
        isLoading = true
        executor.execute {
            loadAlbums()
        }
    }
    
    /**
     * 在线程池执行IO加载
     */
    private fun loadAlbums() {
        val result = ArrayList<PhotoFormatAlbumBean>()

        val projection = arrayOf(
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATE_MODIFIED
        )
        
        // The four placeholders take selectionArgs in order; both BMP MIME types are listed so
        // either spelling matches.
        val selection = "${MediaStore.Images.Media.MIME_TYPE} IN (?,?,?,?)"
        val selectionArgs = arrayOf("image/jpeg", "image/png", "image/bmp", "image/x-ms-bmp")
        val sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " DESC"
        
        contentResolver.query(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            projection,
            selection,
            selectionArgs,
            sortOrder
        )?.use { cursor ->
            val path = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
            val name = cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)
            val date = cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED)

            // Without a DATA column no rows are read, and an empty list is still delivered.
            if (path >= 0) {
                while (cursor.moveToNext()) {
                    val filePath = cursor.getString(path) ?: continue
                    if (filePath.isBlank()) continue

                    val fileName = if (name >= 0) cursor.getString(name) else null
                    // If DISPLAY_NAME is missing or blank, the path tail is used, e.g.
                    // "/sdcard/DCIM/a.b.png" gives "a.b.png" and format "png"; a name with no dot
                    // gives an empty format.
                    val finalFileName = if (fileName.isNullOrBlank()) filePath.substringAfterLast('/') else fileName
                    val format = finalFileName.substringAfterLast('.', "")
                    // DATE_MODIFIED is in seconds, so it is scaled to milliseconds; with no such
                    // column the time shows the epoch start.
                    val ts = if (date >= 0) cursor.getLong(date) * 1000L else 0L
                    
                    result.add(PhotoFormatAlbumBean().apply {
                        this.path = filePath
                        this.name = finalFileName
                        this.format = format
                        this.time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(ts))
                    })
                }
            }
        }

        // 回到主线程更新UI
        handler.post {
            // A null cursor also ends up here with an empty list, which marks loading as done.
            onAlbumsLoaded(result)
        }
    }

    /**
     * 主线程处理加载结果
     */
    private fun onAlbumsLoaded(result: ArrayList<PhotoFormatAlbumBean>) {
        // Results are dropped once the activity is going away.
        if (isFinishing || isDestroyed) return

        albums.clear()
        albums.addAll(result)
        // albums itself is handed to the adapter, so the shown rows and the click lookup stay the
        // same list.
        adapter.setNewInstance(albums)
        isLoading = false
        isLoaded = true
    }
    
    override fun onDestroy() {
        // shutdownNow interrupts a running query, and removing callbacks drops an onAlbumsLoaded
        // already posted.
        executor.shutdownNow()
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    private fun onAlbumClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Ignores a position outside the current list.
        if (position !in albums.indices) return
        
        val bean = albums[position]
        val path = bean.path
        if (path.isNullOrBlank()) {
            showToast("该图片显示错误，请选择其他图片")
            return
        }
        
        // 检查文件是否存在且非空（快速检查）
        val file = java.io.File(path)
        if (!file.exists() || !file.isFile || file.length() <= 0) {
            showToast("该图片显示错误，请选择其他图片")
            return
        }
        
        // 尝试解码以确保图片有效（快速检查）
        val isValid = try {
            // inJustDecodeBounds reads only the header without loading pixels; an unreadable file
            // leaves the width or height non-positive and fails the check.
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeFile(path, options)
            options.outWidth > 0 && options.outHeight > 0
        } catch (e: Exception) {
            false
        }
        
        if (!isValid) {
            showToast("该图片显示错误，请选择其他图片")
            return
        }

        val now = System.currentTimeMillis()
        // The title is followed by the click time, e.g. "格式转换2024-…", and the same time is passed
        // as the timestamp.
        val photo = FormatPhoto(
            arrayListOf(path),
            "格式转换",
            "格式转换" + SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(now)),
            now
        )
        
        // Sends the photo bundle, the extension taken from the file name, and the display name.
        startActivity(
            Intent(this, FormatConversionActivity::class.java)
                .putExtra("photos", photo)
                .putExtra("format", bean.format)
                .putExtra("name", bean.name)
        )
        // Closing this list means going back skips it.
        finish()
    }

    private fun onBackClick(v: View) {
        finish()
    }
}
