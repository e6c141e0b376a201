/*
 * Handles the result of a CameraX capture written to a known file. On success it records the image
 * Uri. On the UI thread it then shows the preview, rewrites the JPEG so orientation and mirroring
 * fit the camera and device, and either stays on the camera screen or returns the path, depending
 * on resultMode. On failure it shows a toast. isCapturing is cleared after a failure and after a
 * save in resultMode 1, the two cases where the screen stays open.
 */
package app.photo.camera.feature.imagetools.view.picker

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import com.milavan.hzsc.camera.feature.imagetools.picker.TakePictureActivity
import common.util.AppInfo
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * file must be the same file CameraX was told to write, because the saved image is reread and
 * overwritten through file.absolutePath.
 */
class TakePictureSavedCallback(
    private val activity: TakePictureActivity,
    private val file: File
) : ImageCapture.OnImageSavedCallback {
    override fun onError(exc: ImageCaptureException) {
        // CameraX runs these callbacks on the executor passed to takePicture, which need not be
        // the main thread. For that reason the toast and all activity changes are posted with
        // runOnUiThread.
        activity.runOnUiThread {
            showCaptureError(activity, exc)
        }
    }

    override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
        // savedUri can be null, in which case a Uri built from the target file stands in. This
        // assignment runs on the callback thread, before the posted UI work.
        activity.imageUri = outputFileResults.savedUri ?: Uri.fromFile(file)
        activity.runOnUiThread {
            processSavedImage(activity, file.absolutePath)
        }
    }

    companion object {
        private fun processSavedImage(activity: TakePictureActivity, file: String) {
            TakePictureActivity.showPicturePreview(activity)
            // The preview is requested first, and then the file is rewritten synchronously on the
            // UI thread.
            writeProcessedImage(activity, file)
            // resultMode 1 keeps the camera screen open. Any other value sends back the absolute
            // path, as a String rather than imageUri, under the "imageUri" extra and finishes.
            if (activity.resultMode == 1) {
                AppInfo.showToast("保存成功")
                activity.isCapturing = false
            } else {
                activity.setResult(Activity.RESULT_OK, Intent().putExtra("imageUri", file))
                activity.finish()
            }
        }

        // 保存前按机型和摄像头修正图片方向与镜像
        private fun writeProcessedImage(activity: TakePictureActivity, path: String) {
            // Any failure in decoding, reading EXIF, transforming or writing is printed and
            // swallowed. processSavedImage then carries on as if the rewrite had worked.
            try {
                // 小米手机 Android 10 及以上只处理后置摄像头
                if (Build.MANUFACTURER.equals(
                        "XIAOMI",
                        true
                    ) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                ) {
                    // decodeFile returns null for an unreadable image, and then nothing is
                    // rewritten. On this manufacturer and API 29+ branch, only back camera images
                    // are touched and front camera files stay as saved.
                    BitmapFactory.decodeFile(path)?.run {
                        // 后置
                        if (activity.cameraSelector == CameraSelector.DEFAULT_BACK_CAMERA) {
                            // Maps the EXIF orientation to a clockwise angle. A missing tag
                            // defaults to NORMAL, and an IOException gives 0. Both cases lead to
                            // the plain mirror in the else branch.
                            val degree = try {
                                val exifInterface = ExifInterface(path)
                                when (exifInterface.getAttributeInt(
                                    ExifInterface.TAG_ORIENTATION,
                                    ExifInterface.ORIENTATION_NORMAL
                                )) {
                                    ExifInterface.ORIENTATION_ROTATE_90 -> 90
                                    ExifInterface.ORIENTATION_ROTATE_180 -> 180
                                    ExifInterface.ORIENTATION_ROTATE_270 -> 270
                                    else -> 0
                                }
                            } catch (e: IOException) {
                                e.printStackTrace()
                                0
                            }
                            if (degree != 0) {
                                val matrix = Matrix()
                                matrix.postRotate(degree.toFloat())
                                // Example: ORIENTATION_ROTATE_90 on a 4000×3000 image gives a
                                // 3000×4000 bitmap, which is then flipped left to right.
                                // Bitmap.compress writes no EXIF, so the turn is baked into the
                                // pixels and the old tag is gone.
                                val rotateBitmap =
                                    Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
                                // 逆向缩放 -1
                                val sMatrix = Matrix().apply { postScale(-1f, 1f) }
                                Bitmap.createBitmap(
                                    rotateBitmap,
                                    0,
                                    0,
                                    rotateBitmap.width,
                                    rotateBitmap.height,
                                    sMatrix,
                                    true
                                ).let { scaleBitmap ->
                                    FileOutputStream(File(path)).use {
                                        // Writes a quality 90 JPEG over the original path, so
                                        // imageUri and the returned path still point at the
                                        // processed image.
                                        scaleBitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
                                    }
                                }
                            } else {
                                // 角度为0，直接镜像
                                // 逆向缩放 -1
                                val sMatrix = Matrix().apply { postScale(-1f, 1f) }
                                Bitmap.createBitmap(this, 0, 0, width, height, sMatrix, true)
                                    .let { scaleBitmap ->
                                        FileOutputStream(File(path)).use {
                                            scaleBitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
                                        }
                                    }
                            }
                        }
                    }
                } else { // 其他正常操作
                    // 前置
                    if (activity.cameraSelector == CameraSelector.DEFAULT_FRONT_CAMERA) {
                        BitmapFactory.decodeFile(path)?.run {
                            // 逆向缩放 -1
                            val sMatrix = Matrix().apply { postScale(-1f, 1f) }
                            Bitmap.createBitmap(this, 0, 0, width, height, sMatrix, true)
                                .let { scaleBitmap ->
                                    FileOutputStream(File(path)).use {
                                        scaleBitmap.compress(Bitmap.CompressFormat.JPEG, 90, it)
                                    }
                                }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        private fun showCaptureError(activity: TakePictureActivity, exc: ImageCaptureException) {
            // Shows the ImageCaptureException message in a short toast and clears isCapturing
            // right after show(), matching the resultMode 1 success path.
            Toast.makeText(activity, "拍照失败: ${exc.message}", Toast.LENGTH_SHORT).apply {
                show()
                activity.isCapturing = false
            }
        }
    }
}
