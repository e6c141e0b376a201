/*
 * Shows a list of chosen images and, on save, stacks them vertically into one bitmap and writes it
 * to the device gallery. initData reads the image paths from the launching intent and wires
 * throttled close and save buttons, and initView hands the same list to the RecyclerView adapter.
 * Saving shows a progress dialog and wraps stitchImages in a TaskRunner whose success, completion
 * and failure listeners dismiss the dialog, show a toast and, on success, finish with RESULT_OK.
 * stitchImages decodes each file, corrects its EXIF rotation, draws the images top to bottom, then
 * picks a file path or a MediaStore insert by Android version.
 */
package com.milavan.hzsc.camera.feature.imagetools.stitch

import android.app.Activity
import android.content.ContentValues
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.exifinterface.media.ExifInterface
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jakewharton.rxbinding.view.RxView
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.imagetools.kit.ImageToolsBaseActivity

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.ArrayList
import java.util.concurrent.Callable
import java.util.concurrent.TimeUnit

import app.core.common.util.module.edit.image.tools.TaskRunner
import app.camera.module.common.picture.choose.ui.adapter.PuzzleAdapter
import com.milavan.hzsc.camera.utils.StatusBarUtils
import app.camera.core.common.util.ClickActions

import common.util.ActivityUtils

class PuzzleBaseActivity : ImageToolsBaseActivity() {

    private val puzzleAdapter = PuzzleAdapter()
    /**
     * Filled only from the intent in initData; null when the extra is absent, which makes
     * stitchImages stop before decoding anything.
     */
    private var imagePaths: ArrayList<String>? = null

    override fun getLayoutId(): Int = 2131493020

    /**
     * Finishes without calling setResult, so the caller gets the default RESULT_CANCELED, unlike a
     * successful save.
     */
    override fun onBackPressed() {
        finish()
    }

    override fun initView() {
        findViewById<RecyclerView>(R.id.camera_puzzle_recycler).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.camera_puzzle_recycler).itemAnimator = null
        findViewById<RecyclerView>(R.id.camera_puzzle_recycler).adapter = puzzleAdapter
        // setList receives whatever imagePaths holds at this point, and the field is only assigned
        // in initData.
        puzzleAdapter.setList(imagePaths)
    }

    override fun initData(savedInstanceState: Bundle?) {
        // Each entry is later wrapped with Uri.fromFile in stitchImages, so it is used as a
        // file-system path rather than parsed as a URI.
        imagePaths = intent?.getStringArrayListExtra("imageUriList")
        val rootLayout = findViewById<LinearLayout>(R.id.camera_puzzle_rl)
        StatusBarUtils.setTopPadding(this, rootLayout)
        StatusBarUtils.setLightStatusBar(this, true)
        val closeView = findViewById<ImageView>(R.id.camera_puzzle_close)
        val closeListener = object : ClickActions.OnEvent {
            override fun onEventClick() {
                finish()
            }
        }
        // Ignore repeated taps within two seconds
        RxView.clicks(closeView)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { ClickActions.onClick(closeListener, it) }
        val saveView = findViewById<TextView>(R.id.camera_puzzle_save)
        val saveListener = object : ClickActions.OnEvent {
            override fun onEventClick() {
                saveCollageAsync(this@PuzzleBaseActivity)
            }
        }
        // Same two-second throttle as the close button, so a quick double tap starts only one
        // save.
        RxView.clicks(saveView)
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { ClickActions.onClick(saveListener, it) }
    }

    /**
     * Every caller passes this activity, so context and the receiver are the same object.
     */
    private fun saveCollageAsync(context: PuzzleBaseActivity) {
        showProgressDialog(2131689573)
        val task = TaskRunner(object : Callable<Unit> {
            override fun call() {
                stitchImages(context)
            }
        })
        // 设置成功回调
        val successListener = TaskRunner.SuccessListener<Unit> {
            dismissProgressDialog()
            ActivityUtils.showToast("图片保存成功")
            setResult(RESULT_OK)
            finish()
        }
        // Each add holds the target list's own monitor, so it cannot interleave with other code
        // that locks the same list; the three lists follow the same pattern.
        synchronized(task.successListeners) {
            task.successListeners.add(successListener)
        }
        // 设置完成回调
        val completeListener = TaskRunner.Completion {
            dismissProgressDialog()
        }
        synchronized(task.completionListeners) {
            task.completionListeners.add(completeListener)
        }
        // 设置失败回调
        val failureListener = TaskRunner.FailureListener {
            dismissProgressDialog()
            ActivityUtils.showToast("图片过大，请重新选择图片")
        }
        synchronized(task.failureListeners) {
            task.failureListeners.add(failureListener)
        }
    }

    private fun stitchImages(context: PuzzleBaseActivity) {
        val uris = ArrayList<Uri>()
        imagePaths?.forEach { imgPath ->
            val uri = Uri.fromFile(File(imgPath))
            uris.add(uri)
        }
        // No readable paths means a plain return, without the exception thrown below when every
        // decode fails.
        if (uris.isEmpty()) return
        val bitmaps = ArrayList<Bitmap>()
        for (uri in uris) {
            var bitmap: Bitmap? = null
            try {
                // The stream is opened twice because decodeStream consumes it, and ExifInterface
                // needs to read the file from its start.
                contentResolver.openInputStream(uri).use { `in` -> bitmap = BitmapFactory.decodeStream(`in`) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            var exif: ExifInterface? = null
            try {
                contentResolver.openInputStream(uri)?.use { inputStream -> exif = ExifInterface(inputStream) }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            var bmp: Bitmap?
            val orientationSource = exif
            val decoded = bitmap
            // If either the decode or the EXIF read failed, the bitmap is kept as decoded, or
            // skipped when it is null.
            if (orientationSource != null && decoded != null) {
                val orientationAttr = orientationSource.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
                // For example, ROTATE_90 gives 90, and a 4000x3000 decode becomes a new 3000x4000
                // bitmap.
                val rotationAngle = when (orientationAttr) {
                    ExifInterface.ORIENTATION_ROTATE_180, ExifInterface.ORIENTATION_FLIP_VERTICAL -> 180
                    ExifInterface.ORIENTATION_TRANSPOSE, ExifInterface.ORIENTATION_ROTATE_90 -> 90
                    ExifInterface.ORIENTATION_TRANSVERSE, ExifInterface.ORIENTATION_ROTATE_270 -> 270
                    else -> 0
                }
                if (rotationAngle != 0) {
                    val rotatedBitmap =
                        Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, Matrix().apply { setRotate(rotationAngle.toFloat()) }, true)
                    bmp = rotatedBitmap
                    // After the rotated copy exists, the original is recycled so the two full-size
                    // bitmaps are not both kept.
                    if (!decoded.isRecycled) {
                        decoded.recycle()
                    }
                } else {
                    bmp = decoded
                }
            } else {
                bmp = decoded
            }
            if (bmp != null) bitmaps.add(bmp)
        }
        // Reached only when every image failed to decode.
        if (bitmaps.isEmpty()) {
            throw Exception("图片解码失败")
        } else {
            var width = 0
            var height = 0
            // The canvas is as wide as the widest image and as tall as all heights added. For
            // 1000x800 and 600x400 images it is 1000x1200, and at ARGB_8888's four bytes per pixel
            // that is 4,800,000 bytes.
            for (b in bitmaps) {
                width = Math.max(width, b.width)
                height += b.height
            }
            val collageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(collageBitmap)
            var yOffset = 0
            for (b in bitmaps) {
                val bitmapWidth = b.width
                val bitmapHeight = b.height
                // Narrower images are centred: in the example above the 600-wide image starts at x
                // = 200 and y = 800.
                val left = (width - bitmapWidth) / 2F
                canvas.drawBitmap(b, left, yOffset.toFloat(), null)
                yOffset += bitmapHeight
            }
            try {
                val pm: PackageManager = context.packageManager
                val appInfo: ApplicationInfo = pm.getApplicationInfo(context.packageName, 0)
                val appName = pm.getApplicationLabel(appInfo) as String

                // Below Android 10 the file goes straight into the public DCIM folder; from
                // Android 10 on it is inserted through MediaStore with a relative path.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    saveBitmapToDcim(context, appName, collageBitmap)
                } else {
                    saveBitmapToMediaStore(context, context, appName, collageBitmap)
                }
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }
    }

    private fun saveBitmapToDcim(context: PuzzleBaseActivity, appName: String, bitmap: Bitmap) {
        val dirPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).toString() + File.separator + appName
        val dir = File(dirPath)
        // Read as (exists and is a directory) or mkdirs succeeded; if neither holds, nothing is
        // written and no error is raised.
        if (dir.exists() && dir.isDirectory || dir.mkdirs()) {
            // createTempFile picks a unique name, so earlier collages are never overwritten. A
            // failed write goes on to the task's failure listener.
            val temp = File.createTempFile("IMG_", ".png", dir)
            FileOutputStream(temp).use { out ->
                // PNG is lossless, so the quality argument is ignored here. compress reports a
                // failed write by returning false.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) throw IOException("图片写入失败")
                out.flush()
            }
            // The new file is passed to ActivityUtils.scanFile with the application context.
            ActivityUtils.scanFile(context.applicationContext, temp)
        }
    }

    private fun saveBitmapToMediaStore(context: PuzzleBaseActivity, appContext: Activity, appName: String, bitmap: Bitmap) {
        // The name comes from the current time in milliseconds, and unlike the DCIM path this one
        // writes JPEG rather than PNG.
        val displayName = "IMG_" + System.currentTimeMillis() + ".jpg"
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, displayName)
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg")
        // RELATIVE_PATH places the entry under DCIM/<appName>, matching the folder used by
        // saveBitmapToDcim.
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "DCIM/" + appName)
        val resolver = appContext.contentResolver
        val uri =
            if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) MediaStore.Images.Media.EXTERNAL_CONTENT_URI else MediaStore.Images.Media.INTERNAL_CONTENT_URI
        val insertedUri = resolver.insert(uri, values)
        // A null insert result skips the write without raising anything.
        if (insertedUri != null) {
            try {
                resolver.openOutputStream(insertedUri).use { out ->
                    if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) throw IOException("图片写入失败")
                    out?.flush()
                }
            } catch (e: Exception) {
                // The empty entry is removed and the failure goes on to the task's failure listener.
                resolver.delete(insertedUri, null, null)
                throw e
            }
        }
    }
}
