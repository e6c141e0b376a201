package com.milavan.hzsc.camera.feature.camera

import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Size
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import app.camera.location.service.util.LocationHandler
import app.camera.module.common.util.CAMERA_PERMISSIONS
import app.camera.module.common.util.checkPermission
import app.camera.module.common.util.hasPermissions
import app.camera.module.common.util.showToast
import app.camera.ui.home.handler.click.ResetUiAction
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.bean.MarkMode
import com.milavan.hzsc.camera.feature.base.BaseHomeCameraActivity
import common.util.AppInfo
import ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.ConfirmDialog.PalaceOptionsPopup
import ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.ConfirmDialog.MarkDialog
import ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.home.handler.PalaceOptionHandler
import `in`.xiandan.countdowntimer.CountDownTimerSupport
import java.io.File
import java.io.ByteArrayOutputStream
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The watermark camera. BaseHomeCameraActivity sets the screen up and binds every button to its
 * handler; this class holds the state those handlers share.
 */
class HomeCameraActivity : BaseHomeCameraActivity() {

    // ---- watermark
    var markMode: MarkMode? = null
    var dialog: MarkDialog? = null

    // ---- preview
    lateinit var previewSize: Size
    /** Height over width of the default 3:4 preview. */
    val ratio43 = 4f / 3f
    val ratio169 = 16f / 9f
    var previewParams: FrameLayout.LayoutParams? = null
    /** How far the watermark may be dragged: the current preview size, kept up to date by updateLayout. */
    private val boundsX = Ref.IntRef()
    private val boundsY = Ref.IntRef()
    /**
     * The frame the preview sits in, sized to previewSize: the jigsaw cells are cut from it, so it
     * keeps its size while the PreviewView itself shrinks to one cell.
     */
    val previewView: View get() = findViewById(R.id.home_camera_jigsaw)
    val thumbnailRoot: View? get() = findViewById(R.id.home_camera_jigsaw)

    // ---- camera
    lateinit var cameraExecutor: ExecutorService
    var cameraSelector: CameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
    var imageCapture: StillCapture? = null
    private var cameraProvider: ProcessCameraProvider? = null
    val displayManager: DisplayManager by lazy { getSystemService(DISPLAY_SERVICE) as DisplayManager }
    val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {}
        override fun onDisplayRemoved(displayId: Int) {}
        override fun onDisplayChanged(displayId: Int) {
            // Photos keep the orientation the display has when they are taken
            val view = findViewById<PreviewView>(R.id.home_camera_previewView)
            if (view.display?.displayId == displayId) {
                (imageCapture as? CameraXCapture)?.useCase?.targetRotation = view.display.rotation
            }
        }
    }

    // ---- jigsaw: step 0 is a single shot, 1..6 the six grids of the palace popup
    var step = 0
    /** The edit panels' view tree (LayoutSwitchAction looks the panels up in it). */
    val contentView: View? = null
    /** Shows the edit panel LayoutSwitchAction picked for step. */
    fun applyLayout(layout: LinearLayout) {
        layout.visibility = View.VISIBLE
    }
    /** The grid cell the next shot fills. */
    var subStep = 0
    var jigsawEnabled = false
    var popupWindow: PalaceOptionsPopup? = null

    // ---- shots: pageMode 1 single shot shown, 2 burst running, 3 jigsaw being filled
    var pageMode = 0
    /** 1 single shot, 5 or 10 shots a burst. */
    var continuousState = 1
    /** The countdown before a burst. */
    val countdownTimer = CountDownTimerSupport(3000, 1000)
    var countdownJob: Job? = null
    var capturedImage: Uri? = null

    // ---- location
    var locationHandler: LocationHandler? = null
    var cityList: RecyclerView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        popupWindow = PalaceOptionsPopup(this).apply { listener = PalaceOptionHandler(this@HomeCameraActivity) }
        updateMarkView()
    }

    override fun onDestroy() {
        super.onDestroy()
        countdownTimer.stop()
        countdownJob?.cancel()
        popupWindow?.dismiss()
        dialog?.dismiss()
        displayManager.unregisterDisplayListener(displayListener)
        cameraExecutor.shutdown()
    }

    fun previewWidth(): Int = resources.displayMetrics.widthPixels

    /** Binds the preview and the still capture to the chosen camera; a device without one gets the stand-in. */
    fun startCamera() {
        if (!hasPermissions(*CAMERA_PERMISSIONS)) {
            requestCameraPermission(0, true)
            return
        }
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            imageCapture = StandInCamera
            return
        }
        val future = ProcessCameraProvider.getInstance(this)
        future.addListener({
            val provider = future.get()
            cameraProvider = provider
            val view = findViewById<PreviewView>(R.id.home_camera_previewView)
            val preview = Preview.Builder().build()
            preview.surfaceProvider = view.surfaceProvider
            val capture = ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                .setTargetRotation(view.display?.rotation ?: 0)
                .build()
            provider.unbindAll()
            provider.bindToLifecycle(this, cameraSelector, preview, capture)
            imageCapture = CameraXCapture(capture)
        }, ContextCompat.getMainExecutor(this))
    }

    /** Camera permission through the request sheet; once granted the camera is set up. */
    fun requestCameraPermission(requestCode: Int, showTip: Boolean) {
        checkPermission(CAMERA_PERMISSIONS, 1, ResetUiAction(this))
    }

    /** Sizes the preview, the jigsaw frame, the shown photo and the watermark layer to previewSize. */
    fun updateLayout() {
        boundsX.element = previewSize.width
        boundsY.element = previewSize.height
        previewParams?.apply {
            width = previewSize.width
            height = previewSize.height
            gravity = Gravity.TOP or Gravity.START
            topMargin = 0
        }
        findViewById<PreviewView>(R.id.home_camera_previewView).layoutParams = previewParams
        for (id in intArrayOf(R.id.home_camera_jigsaw, R.id.home_camera_image_show, R.id.home_camera_mark)) {
            val view = findViewById<View>(id)
            view.layoutParams = view.layoutParams.apply {
                width = previewSize.width
                height = previewSize.height
            }
        }
    }

    /** Shows the empty grid of the current step (none for a single shot) and starts it at its first cell. */
    fun refreshUi() {
        subStep = 0
        val grids = intArrayOf(R.id.jigsaw_grid1, R.id.jigsaw_grid2, R.id.jigsaw_grid3, R.id.jigsaw_grid4, R.id.jigsaw_grid5, R.id.jigsaw_grid6)
        grids.forEachIndexed { i, id ->
            val grid = findViewById<ViewGroup>(id)
            grid.visibility = if (jigsawEnabled && step == i + 1) View.VISIBLE else View.GONE
            clearCells(grid)
        }
        updateLayout()
    }

    private fun clearCells(group: ViewGroup) {
        for (i in 0 until group.childCount) {
            val child = group.getChildAt(i)
            if (child is ImageView) child.setImageDrawable(null) else if (child is ViewGroup) clearCells(child)
        }
    }

    /** Draws the chosen watermark into home_camera_mark, where it can be dragged within the preview. */
    fun updateMarkView() {
        val layer = findViewById<FrameLayout>(R.id.home_camera_mark)
        layer.removeAllViews()
        val mark = markMode ?: return
        val view = layoutInflater.inflate(R.layout.home_camera_mark_item, layer, false)
        view.findViewById<TextView>(R.id.mark_title).text = mark.title
        view.findViewById<TextView>(R.id.mark_time).text =
            SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date())
        val params = view.layoutParams as FrameLayout.LayoutParams
        params.gravity = Gravity.TOP or Gravity.START
        params.leftMargin = if (mark.left >= 0) mark.left else 0
        params.topMargin = if (mark.top >= 0) mark.top else 0
        layer.addView(view, params)
        view.setOnTouchListener(HomeCameraActivityTouchListener(boundsX, boundsY, this))
        refreshLocation()
    }

    /** Shows the stored place in the watermark. */
    fun refreshLocation() {
        val text = findViewById<FrameLayout>(R.id.home_camera_mark).findViewById<TextView>(R.id.mark_location) ?: return
        text.text = AppInfo.getString("location_city_aoiname")
    }

    /** Back to the live camera after a shot, a finished jigsaw or a burst, keeping the chosen modes. */
    fun resetCapture() {
        pageMode = 0
        capturedImage = null
        for (id in intArrayOf(R.id.home_camera_image_cancel, R.id.home_camera_chronometer, R.id.home_camera_complete_all,
                R.id.home_camera_image_return, R.id.home_camera_image_upload)) {
            findViewById<View>(id).visibility = View.GONE
        }
        // a photo still loading into the view (the burst's last shot) is cancelled, not shown over the preview
        Glide.with(this).clear(findViewById<ImageView>(R.id.home_camera_image_show))
        findViewById<ImageView>(R.id.home_camera_image_show).setImageDrawable(null)
        for (id in intArrayOf(R.id.home_camera_image_back, R.id.home_camera_image_proportion, R.id.home_camera_image_switch,
                R.id.home_camera_left_all, R.id.home_camera_image_take_picture, R.id.home_camera_previewView)) {
            findViewById<View>(id).visibility = View.VISIBLE
        }
        // Burst and jigsaw modes keep the watermark and location hidden, as their buttons left them
        val plain = if (continuousState == 1 && !jigsawEnabled) View.VISIBLE else View.GONE
        findViewById<View>(R.id.ll_shuiyin).visibility = plain
        findViewById<View>(R.id.ll_weizhi).visibility = plain
        findViewById<View>(R.id.home_camera_mark).visibility = plain
        findViewById<View>(R.id.home_camera_tip_continuous).visibility =
            if (continuousState != 1) View.VISIBLE else View.GONE
        refreshUi()
    }

    fun finishWithResult() {
        setResult(RESULT_OK, Intent().setData(capturedImage))
        finish()
    }

    companion object {
        @JvmStatic
        fun requestCameraPermission(activity: HomeCameraActivity, requestCode: Int, showTip: Boolean) =
            activity.requestCameraPermission(requestCode, showTip)

        /** After the camera permission is granted. */
        @JvmStatic
        fun resetUi(activity: HomeCameraActivity) = activity.startCamera()

        /** 上传: the shown photo with its watermark goes to the album, then the camera comes back. */
        @JvmStatic
        fun refreshPicture(activity: HomeCameraActivity) {
            CoroutineScope(Dispatchers.Main).launch {
                saveToAlbum(activity)
                showToast("已保存到相册")
                closePreview(activity)
            }
        }

        /**
         * Saves what the preview area shows (the photo or the jigsaw cells, with the watermark) as
         * a JPEG in DCIM/<app name>. Nothing is saved before a photo has been taken.
         */
        @JvmStatic
        suspend fun saveToAlbum(activity: HomeCameraActivity): Uri? {
            if (activity.capturedImage == null) return null
            val area = activity.findViewById<View>(R.id.home_camera_capture)
            val size = activity.previewSize
            val bitmap = Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(Color.BLACK)
            area.draw(canvas)
            return withContext(Dispatchers.IO) {
                val jpeg = ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }.toByteArray()
                val appName = activity.getString(R.string.app_name)
                val fileName = "${System.currentTimeMillis()}.jpg"
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    val values = ContentValues().apply {
                        put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                        put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
                        put(MediaStore.MediaColumns.RELATIVE_PATH, "${Environment.DIRECTORY_DCIM}/$appName")
                    }
                    val uri = activity.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                    uri?.let { activity.contentResolver.openOutputStream(it) }?.use { it.write(jpeg) }
                    uri
                } else {
                    val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), appName)
                    dir.mkdirs()
                    val file = File(dir, fileName)
                    file.writeBytes(jpeg)
                    Uri.fromFile(file)
                }
            }
        }

        @JvmStatic
        fun closePreview(activity: HomeCameraActivity) = activity.resetCapture()

        @JvmStatic
        fun releaseCamera(activity: HomeCameraActivity) {
            activity.cameraProvider?.unbindAll()
        }
    }
}
