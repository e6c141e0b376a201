/*
 * Lets the user pick up to 20 recent images, copies the chosen ones into a pictures cache dir and
 * returns their new paths as this activity's result. Images are queried through PictureQuery with
 * an AlbumResultHandler bound to this activity, both at setup and again on each resume when
 * storage permissions are held. Taps on an item's select icon flip its isChoose flag and refresh
 * the count shown. The next-step button copies the files, wraps the paths in a WatermarkPhoto and
 * finishes with result code 701.
 */
package com.milavan.hzsc.camera.feature.imagetools.mark

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.watermark.image.tools.mark.preview.tasks.AlbumResultHandler
import app.main.feature.tools.home.page.adapter.image.WatermarkAlbumAdapter
import app.core.common.util.module.edit.image.tools.ImageSaveUtils
import app.app.media.media.gallery.util.image.ImageChecker
import app.app.media.media.gallery.util.image.PictureQuery
import app.camera.core.common.util.ClickActions
import app.camera.core.common.util.PermissionHelper
import com.milavan.hzsc.camera.utils.StatusBarUtils
import com.jakewharton.rxbinding.view.RxView
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.imagetools.kit.ImageToolsBaseActivity
import com.milavan.hzsc.camera.feature.imagetools.mark.model.WatermarkAlbumBean
import com.milavan.hzsc.camera.feature.imagetools.mark.model.WatermarkPhoto
import common.util.ActivityUtils
import common.util.AppInfo
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

class WatermarkAlbumActivity : ImageToolsBaseActivity() {

    /**
     * Number of chosen items, recounted from albumList after every toggle; the next-step button
     * stops while it is zero.
     */
    internal var selectedCount = 0
    internal val albumList = ArrayList<WatermarkAlbumBean>()
    internal val adapter by lazy {
        WatermarkAlbumAdapter(this)
    }
    /**
     * Cap on chosen images, checked only when an unchosen item is tapped, so deselecting still
     * works at the cap.
     */
    private val maxSelectCount = 20

    override fun getLayoutId(): Int {
        return R.layout.mark_activity_album
    }

    override fun onResume() {
        super.onResume()
        // Reloads on each resume only when storage permissions are granted.
        if (PermissionHelper.hasPermissions(*PermissionHelper.STORAGE_PERMISSIONS)) {
            PictureQuery.loadRecentImages(this, AlbumResultHandler(this))
        }
    }

    override fun initView() {

    }

    override fun initData(savedInstanceState: Bundle?) {
        val topTitle = findViewById<RelativeLayout>(R.id.wm_ly_top_title)
        StatusBarUtils.setTopPadding(this, topTitle)
        StatusBarUtils.setLightStatusBar(this, true)

        val ivBack: ImageView = findViewById(R.id.wm_iv_back)
        ivBack.setOnClickListener { finish() }

        PictureQuery.loadRecentImages(this, AlbumResultHandler(this))

        val rvAlbum: RecyclerView = findViewById(R.id.wm_rv_album)
        rvAlbum.adapter = adapter

        // Only taps on the iv_select view reach the child click listener below.
        adapter.addChildClickViewIds(R.id.iv_select)
        adapter.setOnItemChildClickListener { ada, view, position ->
            val item = ada.data[position] as WatermarkAlbumBean
            // The checks run only when choosing. With 20 chosen, a tap on a new item shows the
            // limit toast and returns, while a tap on a chosen one still deselects it and drops
            // the count to 19.
            if (!item.isChoose) {
                val str =
                    ImageChecker.checkImage(item.path)
                if (str != null) {
                    AppInfo.showToast(str)
                    return@setOnItemChildClickListener
                }
                if (selectedCount >= maxSelectCount) {
                    AppInfo.showToast("最多支持选择${maxSelectCount}张")
                    return@setOnItemChildClickListener
                }
            }

            item.isChoose = !item.isChoose
            adapter.notifyDataSetChanged()

            // Counting every flag, rather than adding or subtracting one, keeps the number right
            // even if the list changed since the last tap.
            selectedCount = albumList.count { it.isChoose }

            val tvSelectorNumber = findViewById<TextView>(R.id.wm_tv_selector_number)
            tvSelectorNumber.text = "已选择图片${selectedCount}张"
        }

        val tvNextStep: TextView = findViewById(R.id.wm_tv_next_step)
        val action = object : ClickActions.OnEvent {
            override fun onEventClick() {
                if (selectedCount == 0) {
                    AppInfo.showToast("请选择图片")
                    return
                }
                val list = ArrayList<String>()

                // Each chosen file is copied into the save dir. Items with no path, a missing file
                // or a failed copy are skipped, but one failing image check stops the whole step and
                // shows its message.
                for (bean in albumList) {
                    if (!bean.isChoose) continue
                    if (bean.path.isNullOrEmpty()) continue
                    val str = ImageChecker.checkImage(
                        bean.path
                    )
                    if (str != null) {
                        AppInfo.showToast(str)
                        return
                    }

                    val file = File(bean.path!!)
                    // A path that no longer points to a file is skipped silently. If every chosen
                    // item is skipped, the list stays empty and the toast below fires.
                    if (!file.exists()) continue
                    val saveDir = ImageSaveUtils.getPicturesCacheDir(this@WatermarkAlbumActivity)
                    if (!saveDir.exists()) saveDir.mkdirs()
                    // The copy is named by the current time in milliseconds and its place in the
                    // list, for example 1700000000000_0.jpg, so copies made in one millisecond differ.
                    val name = "${System.currentTimeMillis()}_${list.size}.jpg"
                    val saveFile = File(saveDir, name)

                    val oldPath: String = file.absolutePath
                    val newPath: String = saveFile.absolutePath

                    try {
                        var byteread: Int
                        // Copies in 1024-byte chunks until read returns -1 at end of file. use
                        // closes both streams even when a read or write throws, and the catch then
                        // skips this item without adding its path.
                        FileInputStream(oldPath).use { inStream ->
                            FileOutputStream(newPath).use { fs ->
                                val buffer = ByteArray(1024)
                                while (inStream.read(buffer).also { byteread = it } > 0) {
                                    fs.write(buffer, 0, byteread)
                                }
                            }
                        }
                    } catch (e: Exception) {
                        continue
                    }

                    list.add(saveFile.absolutePath)
                }
                if (list.isEmpty()) {
                    AppInfo.showToast("图片不存在")
                    return
                }
                // One millisecond stamp feeds both the formatted title text and the
                // WatermarkPhoto, so the two agree.
                val timeStamp = System.currentTimeMillis()
                val time = "添加水印" + ActivityUtils.formatTime(timeStamp)
                val photo = WatermarkPhoto(list, time, timeStamp)
                val intent = Intent().apply {
                    putExtra("watermark_photos", photo)
                }
                setResult(
                    701,
                    intent
                )
                finish()
            }
        }

        // throttleFirst lets the first click through and drops further clicks for 2 seconds, so a
        // double tap cannot run the copy loop twice.
        RxView.clicks(tvNextStep)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                ClickActions.onClick(action, it)
            }
    }
}
