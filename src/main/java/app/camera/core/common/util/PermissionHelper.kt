package app.camera.core.common.util

import androidx.fragment.app.FragmentActivity
import app.camera.module.common.util.checkPermission

object PermissionHelper {
    @JvmField
    val CAMERA_PERMISSIONS = app.camera.module.common.util.CAMERA_PERMISSIONS

    @JvmField
    val STORAGE_PERMISSIONS = app.camera.module.common.util.STORAGE_PERMISSIONS

    fun hasPermissions(vararg permissions: String): Boolean =
        app.camera.module.common.util.hasPermissions(*permissions)

    // Request codes 1 and 2 map to fixed permission sets, each forwarded with its own request code.
    fun requestPermissions(
        activity: FragmentActivity,
        permissions: Array<String>,
        requestCode: Int,
        callback: (() -> Unit)?
    ) {
        when (requestCode) {
            // The permissions argument is ignored here. Callers pass 1 for the album, so
            // STORAGE_PERMISSIONS is requested under code 4, the code of the storage texts.
            1 -> {
                activity.checkPermission(
                    STORAGE_PERMISSIONS,
                    4
                ) {
                    callback?.invoke()
                }
            }
            // Callers pass 2 for the shutter and the flash: camera permissions go out under code 1,
            // the code of the camera texts.
            2 -> {
                activity.checkPermission(
                    CAMERA_PERMISSIONS, 1
                ) {
                    callback?.invoke()
                }
            }
            else -> {
                activity.checkPermission(
                    permissions,
                    requestCode
                ) {
                    callback?.invoke()
                }
            }
        }
    }
}
