/*
 * Shows the about page, with a back button that closes it, a fixed title and the app version from
 * AppInfo, and stores two flags whenever the page pauses.
 */
package com.milavan.hzsc.camera.feature.mine

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.base.QTBaseActivity

import com.milavan.hzsc.camera.utils.StatusBarUtils

import common.util.AppInfo

class AboutUsActivity : QTBaseActivity(){

    override fun setLayoutId(): Int {
        // layout resource of the about page
        return 2131492894
    }

    override fun initD() {
        val rlTop = findViewById<RelativeLayout>(R.id.rl_top)
        StatusBarUtils.setTopPadding(this,rlTop)
        findViewById<TextView>(R.id.tv_title).apply { text ="关于我们" }
        // Prefixes V to the version name, so 1.2.0 displays as V1.2.0.
        findViewById<TextView>(R.id.tv_version).apply { text="V${AppInfo.appVersionName()}" }
    }

    override fun initV(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
    }

    override fun onPause() {
        // Both flags are set to true on every pause, before super.onPause runs.
        AppInfo.put("isFirst",true)
        AppInfo.put("isFirst1",true)
        super.onPause()
    }
}
