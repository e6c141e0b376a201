package com.milavan.hzsc.camera.utils

import android.app.Activity
import android.view.View
import com.gyf.immersionbar.ImmersionBar

object StatusBarUtils {

    /** Adds the status-bar height to the view's top padding, so a full-screen top bar clears it. */
    @JvmStatic
    fun setTopPadding(activity: Activity, view: View) {
        val height = ImmersionBar.getStatusBarHeight(activity)
        view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
    }

    @JvmStatic
    fun setLightStatusBar(activity: Activity, darkFont: Boolean) {
        ImmersionBar.with(activity).statusBarDarkFont(darkFont).init()
    }
}
