/*
 * Lets the user pick one image from a grid of recent pictures, or take a new photo, and forwards
 * it to PhotoEditBaseActivity when cameraType is CUSTOM_PAINT, CUSTOM_TEXT, CUSTOM_STICKER or
 * CUSTOM_WATERMARK. initData builds the four-column grid, seeds pictureList with a type-0
 * take-photo entry and starts PictureQuery.loadRecentImages with a PathListCallback bound to this
 * activity. Type-1 entries are pictures, and updateSelection keeps at most one of them selected
 * while driving the next button. Paths are checked with ImageChecker.checkImage before a picture
 * is selected or forwarded, and camera shots come back through onActivityResult under request code
 * 1001.
 */
package com.milavan.hzsc.camera.feature.imagetools.picker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.imagetools.canvas.PhotoEditBaseActivity
import com.milavan.hzsc.camera.feature.imagetools.canvas.PhotoEditBaseActivity.Companion.CUSTOM_PAINT
import com.milavan.hzsc.camera.feature.imagetools.canvas.PhotoEditBaseActivity.Companion.CUSTOM_STICKER
import com.milavan.hzsc.camera.feature.imagetools.canvas.PhotoEditBaseActivity.Companion.CUSTOM_TEXT
import com.milavan.hzsc.camera.feature.imagetools.canvas.PhotoEditBaseActivity.Companion.CUSTOM_WATERMARK
import app.app.media.media.gallery.util.image.ImageChecker
import app.app.media.media.gallery.util.image.PictureQuery
import com.milavan.hzsc.camera.feature.imagetools.kit.ImageToolsBaseActivity
import app.watermark.camera.feature.imagetools.mark.select.adapter.SelectPictureAdapter
import app.watermark.camera.feature.imagetools.mark.select.model.SelectPictureBean
import ConfirmDialog.ConfirmDialog.core.core.feature.camera.callbacks.GridSpanLookup
import app.photo.camera.feature.imagetools.view.picker.PathListCallback
import com.milavan.hzsc.camera.utils.StatusBarUtils
import common.util.ActivityUtils
import org.jetbrains.anko.startActivity

class SelectPictureActivity : ImageToolsBaseActivity() {

    /**
     * Handed to SelectPictureAdapter; initData clears it and puts the take-photo entry at index 0,
     * and updateSelection looks items up here by position.
     */
    val pictureList = mutableListOf<SelectPictureBean>()

    var adapter: SelectPictureAdapter? = null
    /**
     * Replaced in initData by the "camera_type" extra, which falls back to 1 when absent;
     * onNextClicked and onActivityResult both branch on this value.
     */
    var cameraType : Int = 15

    override fun getLayoutId(): Int = R.layout.select_picture_activity

    override fun initView() = Unit

    override fun initData(savedInstanceState: Bundle?) {
        val header = findViewById<RelativeLayout>(R.id.select_picture_header)
        StatusBarUtils.setTopPadding(this, header)
        StatusBarUtils.setLightStatusBar(this, true)

        cameraType = intent.getIntExtra("camera_type", 1)

        val gridLayoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.rv_select_picture_recycler).layoutManager = gridLayoutManager
        // With no item animator, the full-list refreshes done on each selection change run without
        // change animations.
        findViewById<RecyclerView>(R.id.rv_select_picture_recycler).itemAnimator = null
        adapter = SelectPictureAdapter(pictureList)
        findViewById<RecyclerView>(R.id.rv_select_picture_recycler).adapter = adapter
        adapter?.setGridSpanSizeLookup(GridSpanLookup())
        adapter?.setOnItemChildClickListener { adapter, view, position -> onItemChildClick(adapter, view, position) }
        findViewById<ImageView>(R.id.iv_select_picture_back).setOnClickListener { onBackClicked(it) }
        findViewById<TextView>(R.id.tv_select_picture_next).setOnClickListener { onNextClicked(it) }

        // The first entry (type 0) is the take-photo item
        pictureList.clear()
        pictureList.add(SelectPictureBean("", 0, false))
        adapter?.notifyDataSetChanged()

        // The type-0 entry is already in the list before the query starts; recent pictures arrive
        // through PathListCallback, which holds this activity.
        PictureQuery.loadRecentImages(this, PathListCallback(this))
    }

    private fun onBackClicked(view: View) {
        finish()
    }

    private fun openCamera() {
        val cameraIntent = Intent(this, TakePictureActivity::class.java)
        startActivityForResult(cameraIntent, 1001)
    }

    private fun onNextClicked(view: View) {
        val selectedPath = adapter?.getSelectedPath()
        // A missing adapter (null) and an empty path both stop here with a toast.
        if (selectedPath.isNullOrEmpty()) {
            ActivityUtils.showToast("请选择一张图片")
            return
        }

        // Returns an error message when the picture cannot be used
        val pathError = ImageChecker.checkImage(selectedPath)
        if (pathError != null) {
            ActivityUtils.showToast(pathError)
            return
        }

        // Only the four custom edit types continue; the path and type travel as the extras
        // "selected_image" and "camera_type", and this activity finishes so it is not left behind
        // the editor.
        when (cameraType) {
            CUSTOM_PAINT, CUSTOM_TEXT, CUSTOM_STICKER, CUSTOM_WATERMARK -> {
                startActivity<PhotoEditBaseActivity>(
                    "selected_image" to selectedPath,
                    "camera_type" to cameraType
                )
                finish()
            }
            else -> {
                ActivityUtils.showToast("暂不支持该功能")
            }
        }
    }

    private fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The cast requires every adapter item to be a SelectPictureBean.
        val item = adapter.data[position] as SelectPictureBean
        when (view.id) {
            // The image or flag selects only picture entries, while the take-photo cell reacts
            // only on iv_mark_photo and opens the camera only after the permission check passes.
            R.id.iv_flag, R.id.iv_photo -> {
                if (item.type == 1) {
                    updateSelection(position)
                }
            }
            R.id.iv_mark_photo -> {
                if (item.type == 0) {
                    ActivityUtils.checkCameraPermission(this) { openCamera() }
                }
            }
        }
    }

    fun updateSelection(position: Int) {
        // Out-of-range positions and non-picture entries leave the current selection unchanged.
        val item = pictureList.getOrNull(position) ?: return
        if (item.type != 1) return

        // An unusable image shows its error and keeps the previous selection.
        val pathError = ImageChecker.checkImage(item.path)
        if (pathError != null) {
            ActivityUtils.showToast(pathError)
            return
        }

        adapter?.let { currentAdapter ->
            for (index in 0 until currentAdapter.data.size) {
                val bean = currentAdapter.data[index] as SelectPictureBean
                if (bean.type == 1) {
                    bean.isSelected = index == position
                }
            }
            currentAdapter.notifyDataSetChanged()
        }

        val nextButton = findViewById<TextView>(R.id.tv_select_picture_next)
        // Next is enabled only when the adapter reports a non-null selected path.
        nextButton.isEnabled = adapter?.getSelectedPath() != null
    }

    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled camera results and other request codes are ignored, and a result without an
        // "imageUri" extra does nothing.
        if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
            data?.getStringExtra("imageUri")?.let { imagePath ->
                val pathError = ImageChecker.checkImage(imagePath)
                if (pathError != null) {
                    ActivityUtils.showToast(pathError)
                    return@let
                }

                when (cameraType) {
                    CUSTOM_PAINT, CUSTOM_TEXT, CUSTOM_STICKER, CUSTOM_WATERMARK -> {
                        startActivity<PhotoEditBaseActivity>(
                            "selected_image" to imagePath,
                            "camera_type" to cameraType
                        )
                        finish()
                    }
                    else -> {
                        // For other types the photo goes in at index 1, right after the take-photo
                        // entry, then is selected; pictures previously at 1..n shift to 2..n+1.
                        pictureList.add(1, SelectPictureBean(imagePath, 1, false))
                        adapter?.notifyDataSetChanged()
                        updateSelection(1)
                    }
                }
            }
        }
    }
}
