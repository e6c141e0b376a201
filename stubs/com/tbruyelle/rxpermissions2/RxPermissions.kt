// Stand-in for RxPermissions 2 (com.github.tbruyelle:rxpermissions, not served on Maven Central).
// Requests go through the activity's ActivityResultRegistry (RequestMultiplePermissions); the
// result comes back as an observable (RxJava 1 here, which the app already uses).
package com.tbruyelle.rxpermissions2

import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import rx.Observable
import rx.subjects.AsyncSubject
import java.util.concurrent.atomic.AtomicInteger

class RxPermissions(private val activity: FragmentActivity) {

    fun isGranted(permission: String): Boolean =
        ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED

    /** Requests all permissions and emits one Permission, granted only if every one was granted. */
    fun requestEachCombined(vararg permissions: String): Observable<Permission> {
        val result = AsyncSubject.create<Permission>()
        val key = "rx_permissions_" + counter.incrementAndGet()
        var launcher: androidx.activity.result.ActivityResultLauncher<Array<String>>? = null
        launcher = activity.activityResultRegistry.register(
            key, ActivityResultContracts.RequestMultiplePermissions()
        ) { grants ->
            launcher?.unregister()
            val granted = permissions.all { grants[it] == true || isGranted(it) }
            val rationale = permissions.any {
                grants[it] != true && ActivityCompat.shouldShowRequestPermissionRationale(activity, it)
            }
            result.onNext(Permission(permissions.joinToString(", "), granted, rationale))
            result.onCompleted()
        }
        launcher.launch(arrayOf(*permissions))
        return result
    }

    companion object {
        private val counter = AtomicInteger()
    }
}
