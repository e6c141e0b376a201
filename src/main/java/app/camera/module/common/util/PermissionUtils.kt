/*
 * Holds permission-check and toast helpers, plus permission groups to pass to them.
 * checkPermission asks hasPermissions whether every permission is granted for the application
 * context; if so, it runs the callback at once. Otherwise it shows a request dialog and asks
 * through RxPermissions. The single combined result goes to onPermissionResult, which closes the
 * dialog and then runs the callback or shows the denial tip dialog.
 */
package app.camera.module.common.util

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.milavan.hzsc.camera.app.QTMyApplication
import androidx.core.content.ContextCompat
import app.camera.ui.widget.dialog.PermissionTipDialog
import app.camera.ui.widget.dialog.PermissionRequestDialog
import app.camera.module.common.thread.MainThread

// Closes the request dialog, then runs the callback or shows the denied dialog.
private fun onPermissionResult(
    activity: FragmentActivity,
    dialog: PermissionRequestDialog,
    onCheckSuccess: (() -> Unit)?,
    requestCode: Int,
    permissions: Array<out String>,
    permission: Permission
) {
    // Dismisses only while the activity is not finishing and the dialog is still shown.
    if (!activity.isFinishing && dialog.isShowing) {
        dialog.dismiss()
    }
    // With requestEachCombined, this is true only when every requested permission was granted.
    if (permission.granted) {
        onCheckSuccess?.invoke()
    } else {
        PermissionTipDialog(activity, requestCode, permissions).show()
    }
}

fun Activity.prepareViewGroup(viewGroup: ViewGroup) {
    // No-op.
}

fun Activity.invokeAction(action: () -> Unit) {
    action()
}

fun Activity.invokeOtherAction(action: () -> Unit) {
    action()
}

/**
 * Posting through MainThread lets callers on any thread show a toast.
 */
fun postToast(str: String) {
    MainThread.post { showToast(str) }
}

/**
 * Stops at the first permission that is not granted; an empty argument list returns true.
 */
fun hasPermissions(vararg permissions: String): Boolean {
    for (permission in permissions)
        if (ContextCompat.checkSelfPermission(
                QTMyApplication.appContext(),
                permission
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return false
        }
    return true
}

fun FragmentActivity.checkPermission(
    permissions: Array<out String>,
    requestCode: Int,
    onCheckSuccess: (() -> Unit)?
) {
    // An empty permissions array counts as granted, so the callback runs without a dialog.
    if (hasPermissions(*permissions)) {
        onCheckSuccess?.invoke()
    } else {
        val dialog = PermissionRequestDialog(this, requestCode)
        // Back presses and outside touches cannot close the dialog, so only the permission result
        // dismisses it.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
        RxPermissions(this)
            .requestEachCombined(*permissions)
            .subscribe {
                onPermissionResult(this, dialog, onCheckSuccess, requestCode, permissions, it)
            }
    }
}

fun showToast(str: String) {
    Toast.makeText(QTMyApplication.appContext(), str, Toast.LENGTH_LONG).show()
}

val STORAGE_PERMISSIONS = arrayOf(
    Manifest.permission.WRITE_EXTERNAL_STORAGE,
    Manifest.permission.READ_EXTERNAL_STORAGE
)

val CAMERA_PERMISSIONS = arrayOf(
    Manifest.permission.CAMERA
)

val LOCATION_PERMISSIONS = arrayOf(
    Manifest.permission.ACCESS_COARSE_LOCATION,
    Manifest.permission.ACCESS_FINE_LOCATION,
    Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS
)
