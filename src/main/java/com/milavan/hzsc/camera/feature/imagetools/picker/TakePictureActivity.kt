/*
 * Runs a capture screen that binds a CameraX preview and ImageCapture to this activity. On each
 * resume it checks camera permission through StartCameraAction. startCamera creates a
 * single-thread executor and requests the provider, whose listener calls postBindCamera on the
 * main thread. The capture is exposed as a StillCapture in imageCapture and cameraBound records
 * whether binding worked; ShutterClick and SwitchCameraClick are built around this activity.
 * onPause unbinds everything and clears cameraBound, so binding has to happen again after a
 * resume. On a device without any camera feature, StandInCamera is used and no provider is
 * requested.
 */
package com.milavan.hzsc.camera.feature.imagetools.picker

import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import ConfirmDialog.ConfirmDialog.core.core.feature.camera.callbacks.StartCameraAction
import ConfirmDialog.ConfirmDialog.core.core.feature.camera.callbacks.ShutterClick
import ConfirmDialog.ConfirmDialog.core.core.feature.camera.callbacks.SwitchCameraClick
import app.camera.core.common.util.ClickActions
import app.core.common.util.module.edit.image.tools.ImageSaveUtils
import app.photo.camera.feature.imagetools.view.picker.CaptureOrientationListener
import com.jakewharton.rxbinding.view.RxView
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.camera.CameraXCapture
import com.milavan.hzsc.camera.feature.camera.StandInCamera
import com.milavan.hzsc.camera.feature.camera.StillCapture
import com.milavan.hzsc.camera.feature.imagetools.kit.ImageToolsBaseActivity
import common.util.ActivityUtils
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Takes one picture for the photo editors with CameraX (preview + ImageCapture bound to this
 * activity) and returns its path as "imageUri". A machine with no camera (the JVM under
 * Robolectric) gets the shared plain stand-in camera (StandInCamera) instead; if CameraX fails to
 * open a camera the failure is toasted and the shutter stays idle.
 */
class TakePictureActivity : ImageToolsBaseActivity() {
    /**
     * Holds a CameraXCapture after binding or StandInCamera without a camera; it stays null until
     * one of them is set.
     */
    var imageCapture: StillCapture? = null
    var imageUri: Uri? = null
    /** 1 keeps the screen open after a shot; the picker passes nothing, so the result goes back. */
    var resultMode = 0
    var isCapturing = false
    /**
     * postBindCamera reads this on each bind; it starts on the back camera.
     */
    var cameraSelector: CameraSelector = CameraSelector.DEFAULT_BACK_CAMERA
    var cameraExecutor: ExecutorService? = null
    var cameraBound = false
    /**
     * Evaluated on first access and then kept for the activity's lifetime.
     */
    val pictureDir: File by lazy { ImageSaveUtils.getPicturesCacheDir(this) }
    private var cameraProvider: ProcessCameraProvider? = null
    private var orientationListener: CaptureOrientationListener? = null

    override fun getLayoutId(): Int = R.layout.activity_take_picture

    override fun initData(savedInstanceState: Bundle?) {
        orientationListener = CaptureOrientationListener(this)
        val shutter = ShutterClick(this)
        // throttleFirst passes the first click in each one-second window and drops the rest, so a
        // double tap fires the shutter once.
        RxView.clicks(findViewById(R.id.tv_take_picture_shutter))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe { ClickActions.onClick(shutter, it) }
        val switchCamera = SwitchCameraClick(this)
        RxView.clicks(findViewById(R.id.tv_take_picture_switch))
            .throttleFirst(1, TimeUnit.SECONDS)
            .subscribe { ClickActions.onClick(switchCamera, it) }
        findViewById<View>(R.id.tv_take_picture_back).setOnClickListener { finish() }
    }

    override fun initView() {}

    override fun onStart() {
        super.onStart()
        // The orientation listener runs only between onStart and onStop.
        orientationListener?.enable()
    }

    override fun onResume() {
        super.onResume()
        ActivityUtils.checkCameraPermission(this, StartCameraAction(this))
    }

    override fun onPause() {
        // Releasing the camera here, not in onStop, frees it as soon as the activity leaves the
        // foreground.
        cameraProvider?.unbindAll()
        cameraBound = false
        super.onPause()
    }

    override fun onStop() {
        orientationListener?.disable()
        super.onStop()
    }

    override fun onDestroy() {
        cameraExecutor?.shutdown()
        super.onDestroy()
    }

    fun startCamera() {
        cameraExecutor = Executors.newSingleThreadExecutor()
        requestCameraProvider()
    }

    fun requestCameraProvider() {
        if (!packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            imageCapture = StandInCamera
            cameraBound = true
            return
        }
        try {
            val future = ProcessCameraProvider.getInstance(this)
            // The listener runs on the main executor, which binding needs because it touches views
            // and this lifecycle owner.
            future.addListener({
                try {
                    // future.get() throws if provider setup failed; that failure ends in
                    // onCameraUnavailable just like a synchronous throw from getInstance.
                    cameraProvider = future.get()
                    postBindCamera(this)
                } catch (e: Exception) {
                    onCameraUnavailable(e)
                }
            }, ContextCompat.getMainExecutor(this))
        } catch (e: Exception) {
            onCameraUnavailable(e)
        }
    }

    private fun onCameraUnavailable(e: Exception) {
        e.printStackTrace()
        cameraBound = false
        ActivityUtils.showToast("相机打开失败")
    }

    companion object {
        /** Shows the picture just saved over the preview. */
        @JvmStatic
        fun showPicturePreview(activity: TakePictureActivity) {
            // Shows nothing if no picture has been saved yet.
            val uri = activity.imageUri ?: return
            activity.findViewById<ImageView>(R.id.iv_take_picture_result).apply {
                setImageURI(uri)
                visibility = View.VISIBLE
            }
        }

        /** Binds preview and capture for the current cameraSelector. */
        @JvmStatic
        fun postBindCamera(activity: TakePictureActivity) {
            // Returns silently when the provider has not been obtained yet.
            val provider = activity.cameraProvider ?: return
            // Unbinding first lets a camera switch replace the old use cases instead of adding to
            // them.
            provider.unbindAll()
            val preview = Preview.Builder().build()
            preview.setSurfaceProvider(activity.findViewById<PreviewView>(R.id.pv_take_picture_preview).surfaceProvider)
            val capture = ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY).build()
            // imageCapture is replaced before binding, so if bindToLifecycle throws it holds the
            // new wrapper while cameraBound is false.
            activity.imageCapture = CameraXCapture(capture)
            try {
                provider.bindToLifecycle(activity, activity.cameraSelector, preview, capture)
                activity.cameraBound = true
            } catch (e: Exception) {
                activity.onCameraUnavailable(e)
            }
        }
    }
}
