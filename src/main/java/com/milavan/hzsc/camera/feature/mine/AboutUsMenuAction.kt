/*
 * Menu callback for the settings screen that records an analytics event, then opens
 * AboutUsActivity from the owning SettingActivity.
 */
package com.milavan.hzsc.camera.feature.mine

import android.content.Intent
import com.umeng.analytics.MobclickAgent

//关于我们
class AboutUsMenuAction(private val activity: SettingActivity) : () -> Unit {
    override fun invoke() {
        MobclickAgent.onEvent(activity,"feedback")
        activity.startActivity(Intent(activity,AboutUsActivity::class.java))
    }
}
