/*
 * Turns a finished CameraX save into the next move of a multi-shot capture screen owned by
 * HomeCameraActivity. When a save succeeds, the image Uri is stored on the activity. A block on
 * the UI thread then reads the activity's step to pick a grid layout and its subStep to know how
 * many cells are already filled. Each grid capture loads the image into a thumbnail view with
 * Glide, resizes and repositions the shared previewParams, and advances subStep by one. The last
 * cell of a layout hides the preview and capture controls, shows upload and wraps subStep back to
 * 0. step, subStep, pageMode, previewParams and capturedImage all live on the activity and are
 * read and written here, so each save moves the sequence forward by exactly one cell.
 */
package ConfirmDialog.ConfirmDialog.app.app.capture.callback

import android.net.Uri
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.view.PreviewView

import com.bumptech.glide.Glide
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.camera.HomeCameraActivity

import java.io.File

/**
 * Saved-image callback for one HomeCameraActivity capture. It writes capturedImage and then moves the
 * activity's step/subStep layout state forward by one cell. It relies on the activity still
 * holding its views when the callback fires.
 */
class PhotoSavedCallback(
    val activity: HomeCameraActivity,
    val file: File
) : ImageCapture.OnImageSavedCallback {
    /**
     * On failure only the stack trace is printed. capturedImage, subStep, pageMode and every view keep
     * their previous state, so the next successful capture fills the same cell.
     */
    override fun onError(exception: ImageCaptureException) {
        exception.printStackTrace()
    }

    /**
     * savedUri is nullable in CameraX's OutputFileResults, so the file given to this callback is
     * the fallback. capturedImage is written here, before the layout changes are posted to the UI
     * thread.
     */
    override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
        // Uri.fromFile yields a file-scheme Uri for the same File given to the constructor, so
        // Glide below loads either form the same way.
        activity.capturedImage = outputFileResults.savedUri ?: Uri.fromFile(file)
        // runOnUiThread runs the block at once if this callback already runs on the main thread,
        // and posts it otherwise. Every view and layout-param change below has to stay inside it,
        // because Android views may only be touched from the UI thread. The block reads
        // activity.capturedImage when it runs, not a copy taken here.
        activity.runOnUiThread(object : Runnable {
            override fun run() {
                // The left panel is hidden for every step. For a step value that matches no branch
                // below, this and the capturedImage write are the only effects, since the when has
                // no else.
                activity.findViewById<LinearLayout>(R.id.home_camera_left_all).visibility =
                    View.GONE
                // step picks the layout; subStep walks through its cells, moving the preview to the next one
                when (activity.step) {
                    // Step 0 is a single-shot page: the image is shown in home_camera_image_show,
                    // previewParams is never touched, and subStep is neither read nor changed.
                    0 -> {
                        // pageMode 1 is set only here; every grid step below sets 3.
                        activity.pageMode = 1
                        // Glide.with(activity) ties the request to the activity's lifecycle, so
                        // the load is cleared if the activity is destroyed before the image
                        // arrives.
                        Glide.with(activity)
                            .load(activity.capturedImage)
                            .into(activity.findViewById<ImageView>(R.id.home_camera_image_show))
                        // Capture controls and the live preview are hidden, and complete_all,
                        // return and upload are shown, leaving the still image as the page's
                        // content.
                        activity.findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                        activity.findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                        activity.findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                        activity.findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                        activity.findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.GONE
                        activity.findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.GONE
                        activity.findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                        activity.findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                        activity.findViewById<TextView>(R.id.home_camera_image_return).visibility = View.VISIBLE
                        activity.findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                    }
                    // Step 1 stacks two full-width cells, each half the preview's height. With the
                    // preview measured at 1080x1920 the params become 1080x960. A subStep other
                    // than 0 or 1 matches neither branch, so only the size and the two visibility
                    // changes apply.
                    1 -> {
                        activity.pageMode = 3
                        // activity.run only scopes previewParams and previewView to the activity.
                        // It has the same effect as the direct form used for height.
                        activity.run {
                            previewParams?.width = previewView.width
                        }
                        // The size is recomputed before subStep is checked. previewView.height is
                        // the height measured in the last layout pass, not the value just written
                        // to previewParams.
                        activity.previewParams?.height = activity.previewView.height / 2
                        // complete_all and return are shown on every grid capture, whatever the
                        // subStep.
                        activity.findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                        activity.findViewById<TextView>(R.id.home_camera_image_return).visibility = View.VISIBLE
                        // First cell done: the preview is pushed down by half the measured height
                        // (960 in the example), and the image goes into this cell's thumbnail.
                        if (activity.subStep == 0) {
                            activity.subStep = 1
                            activity.previewParams?.topMargin = activity.previewView.height / 2
                            Glide.with(activity)
                                .load(activity.capturedImage)
                                .into(activity.thumbnailRoot?.findViewById(2131297011) as ImageView)
                            // In every non-final cell, back and proportion are hidden, switch is
                            // shown and upload stays hidden. take_picture is not touched, so it
                            // keeps its visibility for the next shot.
                            activity.findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                            activity.findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                            activity.findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                            activity.findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                            // The return keeps the subStep 1 check below from also matching the
                            // value just written, which would fill both cells from one capture.
                            return
                        }
                        // Second and last cell: subStep wraps to 0, and the preview, mark and all
                        // capture controls are hidden. Gravity TOP and topMargin 0 put the params
                        // back at the top edge for a new cycle, while the size set above is kept.
                        if (activity.subStep == 1) {
                            activity.subStep = 0
                            Glide.with(activity)
                                .load(activity.capturedImage)
                                .into(activity.thumbnailRoot?.findViewById(2131297012) as ImageView)
                            activity.findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                            activity.findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                            activity.findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                            activity.findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                            activity.findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.GONE
                            activity.findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.GONE
                            activity.findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.GONE
                            activity.findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                            activity.findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                            activity.previewParams?.gravity = Gravity.TOP
                            activity.previewParams?.topMargin = 0
                            return
                        }
                    }
                    // Step 2 is a 2x2 grid. Each cell is half the width and half the height,
                    // 540x960 for a 1080x1920 preview, and subStep counts 0 to 3. Each branch
                    // returns so the following check never sees the value it just set.
                    2 -> {
                        activity.pageMode = 3
                        activity.run {
                            previewParams?.width = previewView.width / 2
                        }
                        activity.previewParams?.height = activity.previewView.height / 2
                        activity.findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                        activity.findViewById<TextView>(R.id.home_camera_image_return).visibility = View.VISIBLE
                        // First cell done: END|TOP moves the preview to the top row's end side.
                        // topMargin is not written here, so it keeps whatever value previewParams
                        // already holds. The last branch of every grid step resets it to 0.
                        if (activity.subStep == 0) {
                            activity.subStep = 1
                            activity.previewParams?.gravity = Gravity.END or Gravity.TOP
                            Glide.with(activity)
                                .load(activity.capturedImage)
                                .into(activity.thumbnailRoot?.findViewById(2131297024) as ImageView)
                            activity.findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                            activity.findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                            activity.findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                            activity.findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                            return
                        }
                        // Second cell: the preview drops to the lower row with topMargin half the
                        // height (960), on the START side. Assigning START replaces the earlier
                        // END|TOP bits rather than adding to them.
                        if (activity.subStep == 1) {
                            activity.subStep = 2
                            activity.previewParams?.topMargin = activity.previewView.height / 2
                            activity.previewParams?.gravity = Gravity.START
                            Glide.with(activity)
                                .load(activity.capturedImage)
                                .into(activity.thumbnailRoot?.findViewById(2131297025) as ImageView)
                            activity.findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                            activity.findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                            activity.findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                            activity.findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                            return
                        }
                        // Third cell: same lower-row margin, moved to the END side for the fourth
                        // and last shot.
                        if (activity.subStep == 2) {
                            activity.subStep = 3
                            activity.previewParams?.topMargin = activity.previewView.height / 2
                            activity.previewParams?.gravity = Gravity.END
                            Glide.with(activity)
                                .load(activity.capturedImage)
                                .into(activity.thumbnailRoot?.findViewById(2131297026) as ImageView)
                            activity.findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                            activity.findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                            activity.findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                            activity.findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                            return
                        }
                        // Fourth shot ends the cycle. subStep wraps to 0, and gravity START|TOP
                        // with topMargin 0 returns the params to the first cell's position.
                        if (activity.subStep == 3) {
                            activity.subStep = 0
                            Glide.with(activity)
                                .load(activity.capturedImage)
                                .into(activity.thumbnailRoot?.findViewById(2131297027) as ImageView)
                            activity.findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                            activity.findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                            activity.findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                            activity.findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                            activity.findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.GONE
                            activity.findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.GONE
                            activity.findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.GONE
                            activity.findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                            activity.findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                            activity.previewParams?.gravity = Gravity.START or Gravity.TOP
                            activity.previewParams?.topMargin = 0
                            return
                        }
                    }
                    // Step 3 is two side-by-side columns: half width and full height (540x1920 for
                    // a 1080x1920 preview). Only gravity changes between cells, and topMargin is
                    // only ever set to 0 here.
                    3 -> {
                        activity.pageMode = 3
                        activity.run {
                            previewParams?.width = previewView.width / 2
                        }
                        activity.previewParams?.height = activity.previewView.height
                        activity.findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                        activity.findViewById<TextView>(R.id.home_camera_image_return).visibility = View.VISIBLE
                        // First column done: the preview moves to the END side, and topMargin
                        // keeps its earlier value.
                        if (activity.subStep == 0) {
                            activity.subStep = 1
                            activity.previewParams?.gravity = Gravity.END
                            Glide.with(activity)
                                .load(activity.capturedImage)
                                .into(activity.thumbnailRoot?.findViewById(2131297021) as ImageView)
                            activity.findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                            activity.findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                            activity.findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                            activity.findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                            return
                        }
                        // Second column done: subStep wraps to 0, the preview and controls are
                        // hidden, and gravity returns to START with topMargin 0.
                        if (activity.subStep == 1) {
                            activity.subStep = 0
                            Glide.with(activity)
                                .load(activity.capturedImage)
                                .into(activity.thumbnailRoot?.findViewById(2131297022) as ImageView)
                            activity.findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                            activity.findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                            activity.findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                            activity.findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                            activity.findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.GONE
                            activity.findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.GONE
                            activity.findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.GONE
                            activity.findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                            activity.findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                            activity.previewParams?.gravity = Gravity.START
                            activity.previewParams?.topMargin = 0
                            return
                        }
                    }
                    // Step 4 is three full-width rows, each a third of the preview's height: 640
                    // for a 1920-pixel preview. subStep counts 0 to 2.
                    4 -> {
                        activity.pageMode = 3
                        activity.run {
                            previewParams?.width = previewView.width
                        }
                        activity.previewParams?.height = activity.previewView.height / 3
                        activity.findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                        activity.findViewById<TextView>(R.id.home_camera_image_return).visibility = View.VISIBLE
                        // First row done: the preview moves down one third (640).
                        if (activity.subStep == 0) {
                            activity.subStep = 1
                            activity.previewParams?.topMargin = activity.previewView.height / 3
                            Glide.with(activity)
                                .load(activity.capturedImage)
                                .into(activity.thumbnailRoot?.findViewById(2131297007) as ImageView)
                            activity.findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                            activity.findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                            activity.findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                            activity.findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                            return
                        }
                        if (activity.subStep == 1) {
                            activity.subStep = 2
                            // Integer division runs before the multiply: a 1920 height gives 640*2
                            // = 1280, but a 1000 height gives 333*2 = 666, not 667.
                            activity.previewParams?.topMargin = activity.previewView.height / 3 * 2
                            Glide.with(activity)
                                .load(activity.capturedImage)
                                .into(activity.thumbnailRoot?.findViewById(2131297008) as ImageView)
                            activity.findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                            activity.findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                            activity.findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                            activity.findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                            // In this branch gravity is set last, after the visibility changes.
                            // START replaces any earlier value.
                            activity.previewParams?.gravity = Gravity.START
                            return
                        }
                        // Third row done: subStep wraps to 0, the preview and controls are hidden,
                        // and the params reset to TOP with topMargin 0.
                        if (activity.subStep == 2) {
                            activity.subStep = 0
                            Glide.with(activity)
                                .load(activity.capturedImage)
                                .into(activity.thumbnailRoot?.findViewById(2131297009) as ImageView)
                            activity.findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                            activity.findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                            activity.findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                            activity.findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                            activity.findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.GONE
                            activity.findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.GONE
                            activity.findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.GONE
                            activity.findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                            activity.findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                            activity.previewParams?.gravity = Gravity.TOP
                            activity.previewParams?.topMargin = 0
                            return
                        }
                    }
                    // In step 5 the size is set inside each branch rather than before the checks.
                    // In steps 5 and 6 the params object is assigned to the preview view's
                    // layoutParams before gravity and topMargin are changed on that same object.
                    // In this callback only step 5 performs that assignment.
                    5 -> {
                        activity.pageMode = 3
                        activity.findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility =
                            View.VISIBLE
                        activity.findViewById<TextView>(R.id.home_camera_image_return).visibility =
                            View.VISIBLE
                        if (activity.subStep == 0) {
                            // Half width and half height: 540x960 for a 1080x1920 preview.
                            activity.previewParams?.width = activity.previewView.width / 2
                            activity.previewParams?.height = activity.previewView.height / 2
                            activity.findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = activity.previewParams
                            activity.subStep = 1
                            // The preview goes to the START side, pushed down by half the measured
                            // height (960).
                            activity.previewParams?.gravity = Gravity.START
                            activity.previewParams?.topMargin = activity.previewView.height / 2
                            Glide.with(activity)
                                .load(activity.capturedImage)
                                .into(activity.thumbnailRoot?.findViewById(2131297003) as ImageView)
                            activity.findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                            activity.findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                            activity.findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                            activity.findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                            return
                        }
                        // The second shot keeps the same size and topMargin and switches only the
                        // side, to END.
                        if (activity.subStep == 1) {
                            activity.previewParams?.width = activity.previewView.width / 2
                            activity.previewParams?.height = activity.previewView.height / 2
                            activity.findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = activity.previewParams
                            activity.subStep = 2
                            activity.previewParams?.gravity = Gravity.END
                            activity.previewParams?.topMargin = activity.previewView.height / 2
                            Glide.with(activity)
                                .load(activity.capturedImage)
                                .into(activity.thumbnailRoot?.findViewById(2131297004) as ImageView)
                            activity.findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                            activity.findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                            activity.findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                            activity.findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                            return
                        }
                        // Third and last shot. No return is needed because this is the last branch
                        // of the when.
                        if (activity.subStep == 2) {
                            activity.subStep = 0
                            Glide.with(activity)
                                .load(activity.capturedImage)
                                .into(activity.thumbnailRoot?.findViewById(2131297005) as ImageView)
                            activity.findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                            activity.findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                            activity.findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                            activity.findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                            activity.findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.GONE
                            activity.findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.GONE
                            activity.findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.GONE
                            activity.findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                            activity.findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                            // The params are reset to full width, half height and the top edge
                            // (1080x960 in the example), then assigned back to the preview view.
                            activity.previewParams?.gravity = Gravity.TOP
                            activity.previewParams?.topMargin = 0
                            activity.previewParams?.width = activity.previewView.width
                            activity.previewParams?.height = activity.previewView.height / 2
                            activity.findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = activity.previewParams
                        }
                    }
                    // Step 6 is a two-column, three-row grid: each cell is half the width and a
                    // third of the height (540x640 for a 1080x1920 preview). subStep runs 0 to 5.
                    6 -> {
                        activity.pageMode = 3
                        activity.run {
                            previewParams?.width = previewView.width / 2
                        }
                        activity.previewParams?.height = activity.previewView.height / 3
                        activity.findViewById<RelativeLayout>(R.id.home_camera_complete_all).visibility = View.VISIBLE
                        activity.findViewById<TextView>(R.id.home_camera_image_return).visibility = View.VISIBLE
                        // First cell done: END|TOP moves the preview to the top row's end side,
                        // and topMargin is left as it was.
                        if (activity.subStep == 0) {
                            activity.subStep = 1
                            activity.previewParams?.gravity = Gravity.END or Gravity.TOP
                            Glide.with(activity)
                                .load(activity.capturedImage)
                                .into(activity.thumbnailRoot?.findViewById(2131297014) as ImageView)
                            activity.findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                            activity.findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                            activity.findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                            activity.findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                            return
                        }
                        // Middle row, START side: topMargin one third of the height (640).
                        if (activity.subStep == 1) {
                            activity.subStep = 2
                            activity.previewParams?.topMargin = activity.previewView.height / 3
                            activity.previewParams?.gravity = Gravity.START
                            Glide.with(activity)
                                .load(activity.capturedImage)
                                .into(activity.thumbnailRoot?.findViewById(2131297015) as ImageView)
                            activity.findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                            activity.findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                            activity.findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                            activity.findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                            return
                        }
                        // Middle row, END side, with the same one-third margin.
                        if (activity.subStep == 2) {
                            activity.subStep = 3
                            activity.previewParams?.topMargin = activity.previewView.height / 3
                            activity.previewParams?.gravity = Gravity.END
                            Glide.with(activity)
                                .load(activity.capturedImage)
                                .into(activity.thumbnailRoot?.findViewById(2131297016) as ImageView)
                            activity.findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                            activity.findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                            activity.findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                            activity.findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                            return
                        }
                        // Bottom row, START side: topMargin two thirds (1280). height / 3 * 2
                        // truncates before doubling, so 1000 gives 666.
                        if (activity.subStep == 3) {
                            activity.subStep = 4
                            activity.previewParams?.topMargin = activity.previewView.height / 3 * 2
                            activity.previewParams?.gravity = Gravity.START
                            Glide.with(activity)
                                .load(activity.capturedImage)
                                .into(activity.thumbnailRoot?.findViewById(2131297017) as ImageView)
                            activity.findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                            activity.findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                            activity.findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                            activity.findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                            return
                        }
                        // Bottom row, END side. The next save fills the sixth and last cell.
                        if (activity.subStep == 4) {
                            activity.subStep = 5
                            activity.previewParams?.topMargin = activity.previewView.height / 3 * 2
                            activity.previewParams?.gravity = Gravity.END
                            Glide.with(activity)
                                .load(activity.capturedImage)
                                .into(activity.thumbnailRoot?.findViewById(2131297018) as ImageView)
                            activity.findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                            activity.findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                            activity.findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.VISIBLE
                            activity.findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.GONE
                            return
                        }
                        // Sixth shot: subStep wraps to 0, the preview, mark and capture controls
                        // are hidden, and upload is shown. Gravity TOP|START with topMargin 0
                        // resets the position. Like step 5's last branch, it ends the when, so no
                        // return is needed.
                        if (activity.subStep == 5) {
                            activity.subStep = 0
                            Glide.with(activity)
                                .load(activity.capturedImage)
                                .into(activity.thumbnailRoot?.findViewById(2131297019) as ImageView)
                            activity.findViewById<ImageView>(R.id.home_camera_image_back).visibility = View.GONE
                            activity.findViewById<TextView>(R.id.home_camera_image_proportion).visibility = View.GONE
                            activity.findViewById<ImageView>(R.id.home_camera_image_switch).visibility = View.GONE
                            activity.findViewById<ImageView>(R.id.home_camera_image_take_picture).visibility = View.GONE
                            activity.findViewById<LinearLayout>(R.id.ll_shuiyin).visibility = View.GONE
                            activity.findViewById<LinearLayout>(R.id.ll_weizhi).visibility = View.GONE
                            activity.findViewById<FrameLayout>(R.id.home_camera_mark).visibility = View.GONE
                            activity.findViewById<PreviewView>(R.id.home_camera_previewView).visibility = View.GONE
                            activity.findViewById<ImageView>(R.id.home_camera_image_upload).visibility = View.VISIBLE
                            activity.previewParams?.gravity = Gravity.TOP or Gravity.START
                            activity.previewParams?.topMargin = 0
                        }
                    }
                }
            }
        })
    }
}
