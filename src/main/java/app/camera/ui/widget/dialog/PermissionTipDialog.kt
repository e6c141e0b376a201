/*
 * Shows a dialog saying a permission cannot be used and how to enable it in system settings. One
 * button opens this app's settings details page and the other just closes the dialog. initView
 * chooses the title and instruction text by permissionType, then registers lifecycleCallbacks on
 * the Application; dismiss unregisters them before closing. The context must be an Activity, since
 * initView and the settings button cast it to one without a check.
 */
package app.camera.ui.widget.dialog

import android.animation.AnimatorSet
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS
import android.widget.FrameLayout
import android.widget.TextView
import com.milavan.hzsc.camera.R
import app.camera.module.common.util.prepareViewGroup
import app.core.ui.view.dialog.common.base.BaseDialog
import ConfirmDialog.ConfirmDialog.BaseFragment.BaseFragment.ConfirmDialog.PermissionTipLifecycleCallbacks
import app.common.ui.fragment.PermissionTipText

class PermissionTipDialog(context: Context, var permissionType: Int, var permissions: Array<out String>) :
    BaseDialog(context) {
    val layoutResId: Int = 2131493027

    /**
     * Kept as a nullable field and read with safe casts in dismiss. A non-Activity context there
     * skips unregistering instead of throwing.
     */
    var mContext: Context? = context

    override fun getLayoutId() = layoutResId

    override fun getDimAmount() = 0.8f

    override fun getWidthRatio() = 0.85f

    override fun getShowAnimator(): AnimatorSet? {
        return null
    }

    override fun getDismissAnimator(): AnimatorSet? {
        return null
    }

    /**
     * Holds the single instance that initView registers, so dismiss can pass this same object when
     * unregistering.
     */
    val lifecycleCallbacks = PermissionTipLifecycleCallbacks(this)

    override fun dismiss() {
        // Unregistering runs before the showing check, so the callbacks are removed even if the
        // dialog is no longer visible. Any exception here is swallowed so that closing still goes
        // ahead.
        try {
            val activity = mContext as? Activity
            activity?.application?.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        } catch (e: Exception) {

        }
        // Calls the base dismiss only while the dialog is showing, so a repeated call does nothing
        // further.
        if (isShowing)
            super.dismiss()
    }

    @SuppressLint("SetTextI18n")
    override fun initView() {
        // Unchecked cast: a context that is not an Activity throws ClassCastException here.
        val activity = mContext as Activity
        activity.prepareViewGroup(findViewById<FrameLayout>(R.id.fl_container))
        // Each message is a prefix from PermissionTipText followed by a settings path, with the
        // app_name string inserted between bracketed segments. Types 2 and 4 produce identical
        // text, and any other type keeps the layout's defaults.
        if (permissionType == 1) {//相机权限!
            findViewById<TextView>(R.id.permission_tip_wm_title).text = "无法使用相机"
            findViewById<TextView>(R.id.permission_tip_wm_content).text =
                PermissionTipText.buildTipPrefix("在【设置】>【应用程序】>【")
                    .append(mContext?.resources?.getString(R.string.app_name)).append("】>【权限】>【相机】中启用照相机")
                    .toString()
        } else if (permissionType == 2) {//照片存储
            findViewById<TextView>(R.id.permission_tip_wm_title).text = "无法使用存储权限"
            findViewById<TextView>(R.id.permission_tip_wm_content).text =
                PermissionTipText.buildTipPrefix("在【设置】>【应用程序】>【")
                    .append(mContext?.resources?.getString(R.string.app_name)).append("】>【权限】>【存储】中启用照片存储权限")
                    .toString()
        } else if (permissionType == 3) {//位置
            findViewById<TextView>(R.id.permission_tip_wm_title).text = "无法使用位置权限"
            findViewById<TextView>(R.id.permission_tip_wm_content).text =
                PermissionTipText.buildTipPrefix("在【设置】>【应用程序】>【")
                    .append(mContext?.resources?.getString(R.string.app_name)).append("】>【权限】>【位置】中启用位置权限")
                    .toString()
        } else if (permissionType == 4) {
            findViewById<TextView>(R.id.permission_tip_wm_title).text = "无法使用存储权限"
            findViewById<TextView>(R.id.permission_tip_wm_content).text =
                PermissionTipText.buildTipPrefix("在【设置】>【应用程序】>【")
                    .append(mContext?.resources?.getString(R.string.app_name)).append("】>【权限】>【存储】中启用照片存储权限")
                    .toString()
        }
        findViewById<TextView>(R.id.bt_cancle).setOnClickListener {
            val hostActivity = mContext as Activity
            // The data URI is "package:" plus the host package name, so the system opens this
            // app's own details page rather than a generic settings screen.
            val intent = Intent(ACTION_APPLICATION_DETAILS_SETTINGS)
            val uri = Uri.fromParts("package", hostActivity.packageName, null)
            intent.data = uri
            hostActivity.startActivity(intent)
            // Closes through the override above, so the lifecycle callbacks are unregistered after
            // the settings screen is launched.
            this@PermissionTipDialog.dismiss()
        }
        findViewById<TextView>(R.id.bt_quit).setOnClickListener {
            dismiss()
        }
        (mContext as? Activity)?.application?.registerActivityLifecycleCallbacks(lifecycleCallbacks)
    }
}
