/*
 * Base activity that sets a fixed setup order for subclasses. onCreate applies the theme from
 * getAppTheme, inflates the layout from setLayoutId, locks the screen to portrait and styles the
 * system bars. It then calls initActivity, which runs initV before initD, so subclasses fill in
 * these hooks instead of overriding onCreate.
 */
package com.milavan.hzsc.camera.feature.base

import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.milavan.hzsc.camera.R

abstract class QTBaseActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme has to be set before super.onCreate so that the window and the inflated views
        // use it.
        setTheme(getAppTheme())
        super.onCreate(savedInstanceState)
        setContentView(setLayoutId())
        // Any exception from locking the orientation is ignored, so the rest of setup still runs.
        try {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } catch (e: Exception) {
        }
        initImmersionBar()
        initActivity(savedInstanceState)
    }

    /**
     * 初始化状态栏和导航栏
     */
    protected open fun initImmersionBar() {
        with(ImmersionBar.with(this)) {
            statusBarDarkFont(true)
            navigationBarColor(R.color.white)
            init()
        }
    }

    protected open fun getAppTheme(): Int {
        return R.style.Theme_HzscCamera
    }

    protected open fun initActivity(savedInstanceState: Bundle?) {
        initV(savedInstanceState)
        initD()
    }

    abstract fun initV(savedInstanceState: Bundle?)

    abstract fun initD()

    abstract fun setLayoutId(): Int

    protected fun showProgressDialog(@StringRes message: Int) {
    }

    protected fun dismissProgressDialog() {
    }

}
