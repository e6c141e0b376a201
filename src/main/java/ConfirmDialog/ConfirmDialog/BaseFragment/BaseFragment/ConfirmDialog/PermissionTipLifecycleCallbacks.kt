/*
 * Ties a PermissionTipDialog to the activity whose context it uses, once this object is registered
 * with the Application. The dialog closes when that activity resumes with the requested
 * permissions granted, or when that activity is destroyed. Events for any other activity are
 * ignored, and the remaining callbacks do nothing.
 */
package ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.ConfirmDialog

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.camera.module.common.util.hasPermissions
import app.camera.ui.widget.dialog.PermissionTipDialog

class PermissionTipLifecycleCallbacks(val popup: PermissionTipDialog) : Application.ActivityLifecycleCallbacks {

    override fun onActivityResumed(activity: Activity) {
        if (activity == popup.mContext && popup.isShowing()) {
            // With null selected items the popup stays shown; otherwise it closes on resume once
            // hasPermissions reports them satisfied.
            val items = popup.permissions ?: return
            if (hasPermissions(*items))
                popup.dismiss()
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        // This keeps the dialog's window from outliving the activity that hosts it.
        if (activity == popup.mContext && popup.isShowing()) {
            popup.dismiss()
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }
}
