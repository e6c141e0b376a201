/*
 * Runs a back-camera shooting screen for the watermark feature. CameraX preview, capture and
 * analysis use cases are bound to this activity's lifecycle, each shot is saved as a timestamped
 * JPEG in the pictures cache directory, and the collected paths or an album pick are handed to
 * WatermarkPreviewActivity. initData wires throttled, permission-gated click handlers. onResume
 * starts the camera whenever camera permission is held and imageCapture is null, and onPause
 * unbinds and clears imageCapture, so every resume binds afresh. The handlers share imageCapture,
 * flashMode, selectedPhotos and pendingAlbumPick.
 */
package com.milavan.hzsc.camera.feature.imagetools.mark

import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.view.Surface
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import app.watermark.camera.feature.imagetools.mark.listener.WatermarkOrientationListener
import watermark.app.camera.feature.mark.ui.callback.PermissionCallback
import watermark.app.camera.feature.mark.ui.callback.WatermarkPhotoSavedCallback
import app.main.module.camera.ui.view.dialog.common.CustomTwoTextAlertDialog
import app.core.common.util.module.edit.image.tools.ImageSaveUtils
import com.milavan.hzsc.camera.utils.StatusBarUtils
import app.camera.core.common.util.ClickActions
import app.camera.core.common.util.PermissionHelper
import com.jakewharton.rxbinding.view.RxView
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.camera.CameraXCapture
import com.milavan.hzsc.camera.feature.camera.StandInCamera
import com.milavan.hzsc.camera.feature.camera.StillCapture
import com.milavan.hzsc.camera.feature.imagetools.kit.ImageToolsBaseActivity
import com.milavan.hzsc.camera.feature.imagetools.mark.model.WatermarkPhoto
import java.io.File
import java.util.ArrayList
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import kotlin.properties.Delegates
import common.util.ActivityUtils
import app.camera.module.common.util.showToast

class WatermarkCameraActivity : ImageToolsBaseActivity() {

    /**
     * Enforced only in multi-shot mode: with 20 paths already held, the next shutter press shows a
     * toast and returns before any permission request.
     */
    val MAX_PHOTO = 20
    /**
     * onActivityResult needs both this request code and result code 701 before it reads the album
     * result.
     */
    private val ALBUM_REQUEST_CODE = 700
    /**
     * Set before the storage permission request; if permission is granted later, onResume opens
     * the album once and clears the flag so it fires only once.
     */
    var pendingAlbumPick = false  // 拾取来自相册的图
    /**
     * Set by onPause when a provider exists and cleared by onResume; the actual rebinding is
     * driven by imageCapture being null.
     */
    var needsRebind = false

    // CameraX
    var cameraProvider: ProcessCameraProvider? = null
    var preview: Preview? = null
    /**
     * Null means nothing is bound: takePhoto then returns silently and onResume treats null as the
     * cue to call startCamera.
     */
    var imageCapture: StillCapture? = null
    /**
     * Single thread shared by the frame analyzer and the save callback; it is created in initData
     * and shut down in onDestroy.
     */
    lateinit var cameraExecutor: ExecutorService

    /**
     * Empty means there is nothing to lose, so confirmExit finishes without asking and
     * confirmCropNext refuses to continue.
     */
    val selectedPhotos = mutableListOf<String>()

    val displayManager by lazy { getSystemService(DISPLAY_SERVICE) as DisplayManager }
    val jigsawHandler by lazy { WatermarkOrientationListener(this) }
    var messageDialog: CustomTwoTextAlertDialog? = null

    /**
     * Keeps the capture's target rotation equal to the display rotation; the safe cast leaves any
     * capture that is not a CameraXCapture untouched.
     */
    val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) {}
        override fun onDisplayRemoved(displayId: Int) {}
        override fun onDisplayChanged(displayId: Int) {
            // A detached view has no display, so the update is skipped.
            val display = findViewById<View>(R.id.wm_camera_view)?.display ?: return
            (imageCapture as? CameraXCapture)?.useCase?.targetRotation = display.rotation
        }
    }

    override fun getLayoutId() = 2131492904

    override fun initView() {}

    override fun initData(savedInstanceState: Bundle?) {
        val top = findViewById<RelativeLayout>(R.id.wm_rl_top)
        StatusBarUtils.setTopPadding(this, top)
        StatusBarUtils.setLightStatusBar(this, false)

        // The executor must exist before bindCamera sets the analyzer and before takePhoto uses
        // it, since the lateinit field throws if read first.
        cameraExecutor = Executors.newSingleThreadExecutor()
        displayManager.registerDisplayListener(displayListener, null)

        // Delegates.observable calls its handler on every assignment, even of an equal value, so
        // this sets the flash icon at startup.
        flashMode = ImageCapture.FLASH_MODE_OFF

        findViewById<PreviewView>(R.id.wm_camera_view).post {
            findViewById<PreviewView>(R.id.wm_camera_view).display?.displayId
        }

        // Starting in single mode keeps the MAX_PHOTO check off until the multi-shot button is
        // pressed.
        setSingleShotMode(true)

        findViewById<TextView>(R.id.wm_rb_take_single).visibility = View.VISIBLE
        findViewById<TextView>(R.id.wm_rb_take_more).visibility = View.VISIBLE
        findViewById<TextView>(R.id.wm_tv_take_more_tip).visibility = View.GONE
        findViewById<LinearLayout>(R.id.wm_rg_single_more).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.wm_fy_more).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.wm_album_button).visibility = View.VISIBLE

        findViewById<ImageView>(R.id.wm_iv_back).setOnClickListener { confirmExit() }

        findViewById<ImageView>(R.id.wm_iv_cameta_light).setOnClickListener { toggleFlash() }

        findViewById<TextView>(R.id.wm_rb_take_single).setOnClickListener {
            setSingleShotMode(true)
            showToast("启用单张拍摄")
        }
        findViewById<TextView>(R.id.wm_rb_take_more).setOnClickListener {
            setSingleShotMode(false)
            showToast("启用多张拍摄")
        }

        val albumClick = object : ClickActions.OnEvent {
            override fun onEventClick() {
                pendingAlbumPick = true
                // If the permission callback runs now, it clears the flag and opens the album
                // directly; otherwise the flag is left for onResume.
                PermissionHelper.requestPermissions(this@WatermarkCameraActivity, PermissionHelper.STORAGE_PERMISSIONS, 1) {
                    pendingAlbumPick = false
                    startActivityForResult(Intent(this@WatermarkCameraActivity, WatermarkAlbumActivity::class.java), ALBUM_REQUEST_CODE)
                }
            }
        }
        // throttleFirst passes the first click and drops the rest for 2 seconds; taps at 0 s, 1 s
        // and 2.5 s let through 0 s and 2.5 s.
        RxView.clicks(findViewById(R.id.wm_album_button)).throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { ClickActions.onClick(albumClick, it) }

        val moreNextClick = object : ClickActions.OnEvent {
            override fun onEventClick() {
                confirmCropNext()
            }
        }
        RxView.clicks(findViewById(R.id.wm_tv_more_next)).throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { ClickActions.onClick(moreNextClick, it) }

        val takePhotoClick = object : ClickActions.OnEvent {
            override fun onEventClick() {
                // The multi-shot button's selected state, set by setSingleShotMode, is the mode
                // flag here.
                if (findViewById<TextView>(R.id.wm_rb_take_more).isSelected && selectedPhotos.size >= MAX_PHOTO) {
                    showToast("最多拍摄" + MAX_PHOTO + "张")
                    return
                }
                PermissionHelper.requestPermissions(this@WatermarkCameraActivity, PermissionHelper.CAMERA_PERMISSIONS, 2,
                    PermissionCallback(this@WatermarkCameraActivity) {
                        takePhoto()
                    })
            }
        }
        RxView.clicks(findViewById(R.id.wm_take_photo_button)).throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { ClickActions.onClick(takePhotoClick, it) }
    }

    /**
     * Only switches between OFF and ON; when no CameraXCapture is bound, the value is stored and
     * bindCamera applies it through setFlashMode.
     */
    private fun toggleFlash() {
        PermissionHelper.requestPermissions(this, PermissionHelper.CAMERA_PERMISSIONS, 2, PermissionCallback(this) {
            flashMode = if (flashMode == ImageCapture.FLASH_MODE_OFF) ImageCapture.FLASH_MODE_ON else ImageCapture.FLASH_MODE_OFF
            (imageCapture as? CameraXCapture)?.useCase?.flashMode = flashMode
        })
    }

    /**
     * Works asynchronously, with the provider listener on the main executor; onStarted runs only
     * after a successful bind, and a failed start leaves imageCapture null so the next onResume
     * retries.
     */
    fun startCamera(onStarted: (() -> Unit)? = null) {
        // A machine without a camera (the JVM under Robolectric) shoots with the stand-in camera.
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) { imageCapture = StandInCamera; onStarted?.invoke(); return }
        val providerFuture = ProcessCameraProvider.getInstance(this)
        providerFuture.addListener({
            try {
                cameraProvider = providerFuture.get()
            } catch (e: InterruptedException) {
                Toast.makeText(this, "启动相机失败", Toast.LENGTH_SHORT).show()
                return@addListener
            } catch (e: ExecutionException) {
                Toast.makeText(this, "启动相机失败", Toast.LENGTH_SHORT).show()
                return@addListener
            }
            // cameraProvider was assigned just above when get() returned.
            bindCamera(cameraProvider!!, onStarted)
        }, ContextCompat.getMainExecutor(this))
    }

    private fun bindCamera(provider: ProcessCameraProvider, onStarted: (() -> Unit)?) {
        val pv = findViewById<PreviewView>(R.id.wm_camera_view)
        // Falls back to ROTATION_0 while the view is not yet attached to a display.
        val rotation = pv.display?.rotation ?: Surface.ROTATION_0

        preview = Preview.Builder()
            .setTargetRotation(rotation)
            .setTargetResolution(android.util.Size(1080, 1920))
            .build()

        val capture = ImageCapture.Builder()
            .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
            .setFlashMode(flashMode)
            .setTargetRotation(rotation)
            .setTargetResolution(android.util.Size(1080, 1920))
            .build()

        val analysis = ImageAnalysis.Builder()
            .setTargetResolution(android.util.Size(1080, 1920))
            .setTargetRotation(rotation)
            .build()
        // Each frame is closed at once, because CameraX delivers no new frame to the analyzer
        // until the previous ImageProxy is closed.
        analysis.setAnalyzer(cameraExecutor) { image: ImageProxy -> image.close() }

        val selector = CameraSelector.DEFAULT_BACK_CAMERA
        try {
            // Unbinding first clears any earlier binding, so a repeated start does not stack use
            // cases on the lifecycle.
            provider.unbindAll()
            provider.bindToLifecycle(this, selector, preview, capture, analysis)
            // Assigned only after the bind succeeds; if binding throws, the trace is printed and
            // onStarted is not called.
            imageCapture = CameraXCapture(capture)
            preview?.setSurfaceProvider(pv.surfaceProvider)
            onStarted?.invoke()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The saved-file result reaches WatermarkPhotoSavedCallback on cameraExecutor, not on the main
     * thread.
     */
    private fun takePhoto() {
        val ic = imageCapture ?: return
        val dir = ImageSaveUtils.getPicturesCacheDir(this)
        if (!dir.exists()) dir.mkdirs()
        // The file name is the current time in milliseconds, for example 1700000000000.jpg. The
        // 2-second throttle on the shutter keeps captures apart.
        val file = File(dir, "${System.currentTimeMillis()}.jpg")
        val options = ImageCapture.OutputFileOptions.Builder(file).build()

        ic.takePicture(options, cameraExecutor, WatermarkPhotoSavedCallback(this, file))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request, cancellation or result code is ignored.
        if (requestCode != ALBUM_REQUEST_CODE || resultCode != 701) return
        // A missing extra leaves this screen open; otherwise the album's result is forwarded under
        // the same key and this activity finishes so Back skips it.
        val wp = data?.getParcelableExtra<WatermarkPhoto>("watermark_photos") ?: return
        startActivity(Intent(this, WatermarkPreviewActivity::class.java).putExtra("watermark_photos", wp))
        finish()
    }

    fun confirmCropNext() {
        if (selectedPhotos.isEmpty()) {
            showToast("请先拍摄照片")
            return
        }
        val now = System.currentTimeMillis()
        // The list is copied into a new ArrayList, so later changes to selectedPhotos do not reach
        // the intent; the same timestamp feeds the title and the third field.
        val photo = WatermarkPhoto(ArrayList(selectedPhotos), "添加水印" + ActivityUtils.formatTime(now), now)
        startActivity(Intent(this, WatermarkPreviewActivity::class.java).putExtra("watermark_photos", photo))
        finish()
    }

    fun confirmExit() {
        if (selectedPhotos.isEmpty()) { finish(); return }
        // Created once and reused; the text and confirm callback are set again on every call.
        if (messageDialog == null) {
            messageDialog = CustomTwoTextAlertDialog(this, "提示", "返回将放弃已拍摄页面，确认返回吗？")
        }
        messageDialog!!.update("提示", "返回将放弃已拍摄页面，确认返回吗？")
        messageDialog!!.confirmCallback = { finish() }
        messageDialog!!.show()
    }

    override fun onBackPressed() { confirmExit() }

    override fun onResume() {
        super.onResume()
        if (PermissionHelper.hasPermissions(*PermissionHelper.CAMERA_PERMISSIONS) && imageCapture == null) {
            startCamera()
        }
        if (pendingAlbumPick && PermissionHelper.hasPermissions(*PermissionHelper.STORAGE_PERMISSIONS)) {
            pendingAlbumPick = false
            startActivityForResult(Intent(this, WatermarkAlbumActivity::class.java), ALBUM_REQUEST_CODE)
        }
        if (needsRebind) {
            needsRebind = false
        }
    }

    /**
     * Unbinding releases the camera, and clearing imageCapture makes shutter presses do nothing
     * until onResume binds again.
     */
    override fun onPause() {
        super.onPause()
        cameraProvider?.let { needsRebind = true; it.unbindAll() }
        imageCapture = null
        preview = null
    }

    override fun onStart() { super.onStart(); jigsawHandler.enable() }

    override fun onDestroy() {
        super.onDestroy()
        // shutdown lets queued tasks finish but refuses new ones.
        cameraExecutor.shutdown()
        displayManager.unregisterDisplayListener(displayListener)
        jigsawHandler.disable()
    }

    /**
     * The icon shows the ON resource for FLASH_MODE_ON and the other resource for any other value.
     */
    var flashMode: Int by Delegates.observable(ImageCapture.FLASH_MODE_OFF) { _, _, newValue: Int ->
        findViewById<ImageView>(R.id.wm_iv_cameta_light)?.setImageResource(
            if (newValue == ImageCapture.FLASH_MODE_ON) 2131558426
            else 2131558427
        )
    }

    /**
     * The two buttons are styled as mirror images, and the selected state set here is what the
     * shutter handler reads as the mode.
     */
    fun setSingleShotMode(single: Boolean) {
        if (single) {
            findViewById<TextView>(R.id.wm_rb_take_single).isSelected = true
            findViewById<TextView>(R.id.wm_rb_take_more).isSelected = false
            findViewById<TextView>(R.id.wm_rb_take_single).setTextColor(resources.getColor(2131034169))
            findViewById<TextView>(R.id.wm_rb_take_single).setBackgroundResource(2131165405)
            findViewById<TextView>(R.id.wm_rb_take_more).setTextColor(resources.getColor(2131034212))
            findViewById<TextView>(R.id.wm_rb_take_more).setBackgroundResource(2131034378)
        } else {
            findViewById<TextView>(R.id.wm_rb_take_more).isSelected = true
            findViewById<TextView>(R.id.wm_rb_take_single).isSelected = false
            findViewById<TextView>(R.id.wm_rb_take_more).setTextColor(resources.getColor(2131034169))
            findViewById<TextView>(R.id.wm_rb_take_more).setBackgroundResource(2131165405)
            findViewById<TextView>(R.id.wm_rb_take_single).setTextColor(resources.getColor(2131034212))
            findViewById<TextView>(R.id.wm_rb_take_single).setBackgroundResource(2131034378)
        }
    }
}
