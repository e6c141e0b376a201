package com.milavan.hzsc.camera.feature.mine

import android.content.Intent
import com.umeng.analytics.MobclickAgent
import kotlin.jvm.internal.Lambda

//关于我们
class AboutUsMenuAction(private val activity: com.milavan.hzsc.camera.feature.mine.SettingActivity) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
        // Shares the feedback entry's event name, so both taps count together.
        MobclickAgent.onEvent(activity,"feedback")
        activity.startActivity(Intent(activity,AboutUsActivity::class.java))
    }
}
