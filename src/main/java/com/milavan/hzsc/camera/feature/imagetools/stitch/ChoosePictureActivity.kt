/*
 * Lets the user pick between two and six recent images, then opens PuzzleBaseActivity with their
 * URLs. Taps on grid items toggle a ChoosePicBean's isChecked flag and keep selectedUrls, the
 * horizontal checked strip and the count label in step; taps on the strip undo a selection the
 * same way. The grid is filled from pictures, which both ChoosePictureAdapter and the strip's
 * removal handler read. The images are loaded after a storage permission check, on first setup and
 * again on each restart. This screen finishes when the puzzle screen returns RESULT_OK.
 */
package com.milavan.hzsc.camera.feature.imagetools.stitch

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.jakewharton.rxbinding.view.RxView
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.imagetools.kit.ImageToolsBaseActivity
import com.milavan.hzsc.camera.feature.imagetools.stitch.model.ChoosePicBean

import app.camera.module.common.picture.choose.ui.ChoosePictureCallback
import app.camera.module.common.picture.choose.ui.ChoosePictureRefreshAction
import photo.app.module.editor.ui.page.image.adapter.CheckedPictureAdapter
import app.camera.module.common.picture.choose.ui.adapter.ChoosePictureAdapter
import app.app.media.media.gallery.util.image.ImageChecker
import app.app.media.media.gallery.util.image.PictureQuery
import app.camera.core.common.util.ClickActions
import com.milavan.hzsc.camera.utils.StatusBarUtils

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import java.util.ArrayList
import java.util.concurrent.TimeUnit

import common.util.ActivityUtils

/**
 * 类说明：选择图片
 */
class ChoosePictureActivity : ImageToolsBaseActivity() {

    /**
     * Matched in onActivityResult, so only a result from the puzzle screen started here can close
     * this screen.
     */
    private val PUZZLE_REQUEST_CODE = 2
    /**
     * Passed to ChoosePictureAdapter when it is built in initView; nothing here changes it
     * afterwards.
     */
    private var selectionMode = 1

    /**
     * The grid adapter receives this same list instance, and the strip handler finds a picture in
     * it by URL to uncheck it.
     */
    internal val pictures: MutableList<ChoosePicBean> = mutableListOf()

    /**
     * Holds URLs in the order they were picked. The checked strip is rebuilt from it, the strip
     * handler's index points into it, and it is passed as is to the puzzle screen.
     */
    private val selectedUrls: ArrayList<String> = arrayListOf()

    internal var pictureAdapter: ChoosePictureAdapter? = null
    private val checkedAdapter = CheckedPictureAdapter()
    /**
     * Each of these getters calls findViewById on every access rather than caching the view.
     */
    private val camera_choose_picture_rl get() = findViewById<View>(R.id.camera_choose_picture_rl)
    private val camera_choose_picture_recycler_list get() = findViewById<RecyclerView>(R.id.camera_choose_picture_recycler_list)
    private val camera_choose_picture_recycler_checked get() = findViewById<RecyclerView>(R.id.camera_choose_picture_recycler_checked)
    private val camera_choose_picture_close get() = findViewById<View>(R.id.camera_choose_picture_close)
    private val camera_choose_picture_start_puzzle get() = findViewById<View>(R.id.camera_choose_picture_start_puzzle)
    private val camera_choose_picture_selected_quantity get() = findViewById<TextView>(R.id.camera_choose_picture_selected_quantity)


    /**
     * Any other request code or a cancelled result leaves this screen open so the user can change
     * the selection.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == PUZZLE_REQUEST_CODE) {
            finish()
        }
    }

    /**
     * Runs the same permission check and refresh action as initData, so returning to this screen
     * can pick up new images.
     */
    override fun onRestart() {
        super.onRestart()
        ActivityUtils.checkStoragePermission(this, ChoosePictureRefreshAction(this))
    }

    /**
     * Results arrive through ChoosePictureCallback, which is given this activity.
     */
    fun refreshPictures() {
        PictureQuery.loadRecentImages(this, ChoosePictureCallback(this))
    }


    /**
     * Grid spans come from getSpanSize, and child clicks inside items go to onItemChildClick.
     */
    override fun initView() {
        pictureAdapter = ChoosePictureAdapter(pictures, selectionMode).apply {
            setGridSpanSizeLookup { _, viewType, _ ->
                getSpanSize(viewType)
            }
            setOnItemChildClickListener { adapter, view, position -> onItemChildClick(adapter, view, position) }
        }
        camera_choose_picture_recycler_list.adapter = pictureAdapter
    }

    override fun initData(bundle: Bundle?) {
        StatusBarUtils.setTopPadding(this, camera_choose_picture_rl)
        StatusBarUtils.setLightStatusBar(this, true)
        // Four columns, so a view type 2 item takes three of the four columns and any other item
        // takes one.
        camera_choose_picture_recycler_list.layoutManager = GridLayoutManager(this, 4).apply {
            orientation = GridLayoutManager.VERTICAL
        }
        // Item animations are turned off in both lists, so notifyItemChanged and setList redraw
        // without animating.
        camera_choose_picture_recycler_list.itemAnimator = null
        camera_choose_picture_recycler_checked.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        camera_choose_picture_recycler_checked.itemAnimator = null
        camera_choose_picture_recycler_checked.adapter = checkedAdapter
        ActivityUtils.checkStoragePermission(this, ChoosePictureRefreshAction(this))
        val closeClickListener = object : ClickActions.OnEvent {
            override fun onEventClick() {
                finish()
            }
        }
        // Ignore repeated clicks within two seconds
        RxView.clicks(camera_choose_picture_close)
            .throttleFirst(2L, TimeUnit.SECONDS)
            .subscribe { closeClickListener.onEventClick() }
        // A launch needs a selection of 2 to 6 URLs inclusive. For example, 1 or 7 selected shows
        // a toast, while 3 selected goes on to the per-image check.
        val startPuzzleClickListener = object : ClickActions.OnEvent {
            override fun onEventClick() {
                when {
                    selectedUrls.size < 2 -> {
                        ActivityUtils.showToast("请选择至少2张图片")
                    }
                    selectedUrls.size > 6 -> {
                        ActivityUtils.showToast("图片不能超过6张")
                    }
                    else -> {
                        for (it in selectedUrls) {
                            // Any selected URL for which checkImage returns a message stops the launch
                            // after showing that message. URLs returning null are skipped.
                            ImageChecker.checkImage(it)?.also { message -> ActivityUtils.showToast(message) } ?: continue
                            return
                        }
                        // The dialog is shown before the coroutine starts and is dismissed inside
                        // it, just before the puzzle screen opens.
                        showProgressDialog(R.string.appCutsShare)
                        lifecycleScope.launch {
                            // Keeps the progress dialog up for 1200 ms before the puzzle screen
                            // opens, on the main thread; closing this screen first cancels it.
                            delay(1200L)
                            dismissProgressDialog()
                            val intent = Intent(this@ChoosePictureActivity, PuzzleBaseActivity::class.java)
                            // Passed under the key "imageUriList", in selection order.
                            intent.putStringArrayListExtra("imageUriList", selectedUrls)
                            startActivityForResult(intent, PUZZLE_REQUEST_CODE)
                        }
                    }
                }
            }
        }
        RxView.clicks(camera_choose_picture_start_puzzle)
            .throttleFirst(2L, TimeUnit.SECONDS)
            .subscribe { startPuzzleClickListener.onEventClick() }
        // The handler gets an index into selectedUrls. It finds the picture with that URL,
        // unchecks it and refreshes the whole grid, because the grid position is not known. That
        // URL is expected to be present in pictures, since find followed by !! throws when it is
        // not.
        checkedAdapter.listener = object : CheckedPictureAdapter.OnItemSelectListener {
            override fun onItemSelected(i: Int) {
                pictures.find {
                    it.url == selectedUrls[i]
                }!!.apply {
                    isChecked = false
                    pictureAdapter!!.notifyDataSetChanged()
                }
                // The URL is removed only after the lookup above, because the lookup reads
                // selectedUrls[i].
                selectedUrls.removeAt(i)
                checkedAdapter.setList(selectedUrls)
                camera_choose_picture_selected_quantity.text = selectedUrls.size.toString()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.app_activity_choose_picture


    /**
     * Only clicks on the R.id.iv_pic child are handled; clicks on other child views do nothing.
     */
    private fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = adapter.data[position] as ChoosePicBean
        when (view.id) {
            R.id.iv_pic -> {
                // Only an unchecked item is checked with ImageChecker.checkImage first; a
                // non-null result is shown as a toast and the item stays unselected. The `?:
                // Unit.run {}` block runs only when checkImage returns null.
                if (!item.isChecked) {
                    ImageChecker.checkImage(item.url)?.also { ActivityUtils.showToast(it) } ?: Unit
                        .run {
                            // The item was unchecked, so this toggle always checks it and appends
                            // its URL at the end of selectedUrls.
                            item.isChecked = !item.isChecked
                            if (item.isChecked) {
                                selectedUrls.add(item.url)
                            } else {
                                selectedUrls.remove(item.url)
                            }
                            pictureAdapter!!.notifyItemChanged(position)
                            checkedAdapter.setList(selectedUrls)
                            // The strip scrolls to its last entry so the newest selection stays
                            // visible.
                            if (selectedUrls.size > 0) {
                                camera_choose_picture_recycler_checked.smoothScrollToPosition(selectedUrls.size - 1)
                            }
                            camera_choose_picture_selected_quantity.text = selectedUrls.size.toString()
                        }
                    // Returning here keeps a newly checked item from falling through into the
                    // deselect code below.
                    return
                }
                // Reached only for an already checked item, so this toggle always deselects it and
                // skips the checkImage check.
                item.isChecked = !item.isChecked
                if (item.isChecked) {
                    selectedUrls.add(item.url)
                } else {
                    // remove takes out the first matching URL, which shrinks the strip and lowers
                    // the count by one.
                    selectedUrls.remove(item.url)
                }
                pictureAdapter!!.notifyItemChanged(position)
                checkedAdapter.setList(selectedUrls)
                if (selectedUrls.size > 0) {
                    camera_choose_picture_recycler_checked.smoothScrollToPosition(selectedUrls.size - 1)
                }
                camera_choose_picture_selected_quantity.text = selectedUrls.size.toString()
            }
        }
    }

    /**
     * View type 2 returns 3 and every other type returns 1, against the grid's 4 columns.
     */
    private fun getSpanSize(viewType: Int): Int {
        return if (viewType == 2) {
            3
        } else {
            1
        }
    }
}
