package common.util

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.media.MediaScannerConnection
import androidx.fragment.app.FragmentActivity
import app.camera.module.common.util.CAMERA_PERMISSIONS
import app.camera.module.common.util.STORAGE_PERMISSIONS
import app.camera.module.common.util.checkPermission
import app.camera.module.common.util.invokeAction
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The image tools' shared helpers: the gates before a tool opens or saves, dp conversion, media
 * scan, the date in titles. Request codes as the permission dialogs read them: 1 camera, 2 storage.
 */
object ActivityUtils {

    /** Runs block from a tools card (the tab is shown only after the consent). */
    @JvmStatic
    fun runIfAgreed(activity: Activity, block: () -> Unit) = activity.invokeAction(block)

    /** Runs block once the camera permission is held. */
    @JvmStatic
    fun checkCameraPermission(activity: FragmentActivity, block: () -> Unit) =
        activity.checkPermission(CAMERA_PERMISSIONS, 1, block)

    /** Runs block (the gallery query, a save) once the storage permission is held. */
    @JvmStatic
    fun checkStoragePermission(activity: FragmentActivity, block: () -> Unit) =
        activity.checkPermission(STORAGE_PERMISSIONS, 2, block)

    /** Runs block while the activity is still alive. */
    @JvmStatic
    fun runWhenReady(activity: Activity, block: () -> Unit) {
        if (!activity.isFinishing && !activity.isDestroyed) block()
    }

    @JvmStatic
    fun showToast(str: String) = AppInfo.showToast(str)

    @JvmStatic
    fun dpToPx(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

    /** Makes a file written outside MediaStore show in the gallery. */
    @JvmStatic
    fun scanFile(context: Context, file: File) {
        MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null, null)
    }

    @JvmStatic
    fun formatTime(time: Long): String = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date(time))
}
