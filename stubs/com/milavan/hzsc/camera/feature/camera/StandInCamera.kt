// Stand-in for the camera device. CameraX stays the real library and drives the camera on a device;
// a run on a machine with no camera (the JVM under Robolectric) gets this plain stand-in instead:
// a capture writes the picture the run supplies (StandInCamera.picture) as a JPEG to the place
// CameraX's OutputFileOptions name (a file, or a new MediaStore row), with the mirror its Metadata asks
// for as the EXIF flip CameraX writes, and reports it to the same
// OnImageSavedCallback on the given executor. With no picture supplied it fails as a closed camera
// does. Kept minimal: only the capture the shutter and the burst call.
package com.milavan.hzsc.camera.feature.camera

import android.content.ContentValues
import android.graphics.Bitmap
import android.net.Uri
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.util.concurrent.Executor

object StandInCamera : StillCapture {
    @JvmStatic
    var picture: Bitmap? = null

    override fun takePicture(options: ImageCapture.OutputFileOptions, executor: Executor, callback: ImageCapture.OnImageSavedCallback) {
        executor.execute {
            val bitmap = picture
            if (bitmap == null) {
                callback.onError(ImageCaptureException(ImageCapture.ERROR_CAMERA_CLOSED, "no camera picture supplied", null))
                return@execute
            }
            try {
                // the mirror the shot asks for goes into the JPEG as its EXIF horizontal flip, as CameraX writes it
                // (the supplied picture is upright, so the flip is the whole orientation)
                val jpeg = File.createTempFile("stand-in-camera", ".jpg").let { tmp ->
                    tmp.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                    if (options.metadata.isReversedHorizontal) ExifInterface(tmp).apply {
                        setAttribute(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_FLIP_HORIZONTAL.toString())
                        saveAttributes()
                    }
                    tmp.readBytes().also { tmp.delete() }
                }
                val file = options.file
                val uri: Uri
                if (file != null) {
                    file.writeBytes(jpeg)
                    uri = Uri.fromFile(file)
                } else {
                    val resolver = options.contentResolver!!
                    uri = resolver.insert(options.saveCollection!!, options.contentValues ?: ContentValues())!!
                    resolver.openOutputStream(uri)!!.use { it.write(jpeg) }
                }
                callback.onImageSaved(ImageCapture.OutputFileResults(uri))
            } catch (e: Exception) {
                callback.onError(ImageCaptureException(ImageCapture.ERROR_FILE_IO, e.toString(), e))
            }
        }
    }
}
