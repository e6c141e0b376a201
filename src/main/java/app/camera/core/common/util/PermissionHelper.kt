package app.camera.core.common.util

import androidx.fragment.app.FragmentActivity
import app.camera.core.common.util.permission.CameraSelectorHelper

object PermissionHelper {
    @JvmField
    val CAMERA_PERMISSIONS = CameraSelectorHelper.CAMERA_PERMISSIONS

    @JvmField
    val STORAGE_PERMISSIONS = CameraSelectorHelper.STORAGE_PERMISSIONS

    fun hasPermissions(vararg permissions: String): Boolean =
        CameraSelectorHelper.hasPermissions(*permissions)

    // Request codes 1 and 2 map to fixed permission sets, each forwarded with its own request code.
    fun FragmentActivity.requestPermissions(
        permissions: Array<String>,
        requestCode: Int,
        callback: (() -> Unit)?
    ) {
        when (requestCode) {
            // The permissions argument is ignored here. CAMERA_PERMISSIONS is requested under code
            // 4, so the result arrives with 4, not 1.
            1 -> {
                CameraSelectorHelper.requestPermissions(
                    this,
                    CAMERA_PERMISSIONS,
                    4
                ) {
                    callback?.invoke()
                }
            }
            // Storage permissions go out under code 1, the same value a caller passes here to ask
            // for camera permissions.
            2 -> {
                CameraSelectorHelper.requestPermissions(
                    this, STORAGE_PERMISSIONS, 1
                ) {
                    callback?.invoke()
                }
            }
            else -> {
                CameraSelectorHelper.requestPermissions(
                    this,
                    permissions,
                    requestCode
                ) {
                    callback?.invoke()
                }
            }
        }
    }
}
