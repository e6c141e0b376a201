/*
 * Base activity for the image tool screens. onCreate applies the theme before super.onCreate, sets
 * the layout only when getLayoutId is non-zero, styles the status and navigation bars, then calls
 * initData before initView. It keeps at most one progress dialog in progressDialog, so
 * showProgressDialog first dismisses any current one.
 */
package com.milavan.hzsc.camera.feature.imagetools.kit

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.milavan.hzsc.camera.R
import app.camera.module.common.dialog.MessageDialogFragment

abstract class ImageToolsBaseActivity : AppCompatActivity() {
    @JvmField
    var progressDialog: MessageDialogFragment? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate so that it applies to the views created.
        setTheme(R.style.MyAppTheme)
        super.onCreate(savedInstanceState)
        // A zero id means no layout is set here.
        if (getLayoutId() != 0) {
            setContentView(getLayoutId())
        }
        ImmersionBar.with(this).statusBarDarkFont(true).navigationBarColor(R.color.white).init()
        initData(savedInstanceState)
        initView()
    }

    abstract fun getLayoutId(): Int
    abstract fun initData(savedInstanceState: Bundle?)
    abstract fun initView()

    fun showProgressDialog(pregressID: Int) {
        dismissProgressDialog()
        val dialog = MessageDialogFragment()
        progressDialog = dialog
        val fragmentManager = supportFragmentManager
        dialog.messageResId = pregressID
        dialog.isCancelable = false
        dialog.dismissOnAttach = false
        try {
            dialog.show(fragmentManager, "progressDialogFragment")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun dismissProgressDialog() {
        val dialog = progressDialog ?: return
        // Cleared before dismissing, so a repeated call does nothing even if the dismiss throws.
        progressDialog = null
        try {
            if (dialog.isAdded) {
                dialog.dismissAllowingStateLoss()
            } else {
                // Not attached yet: let the dialog dismiss itself once added
                dialog.dismissOnAttach = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
