package com.milavan.hzsc.camera.feature.mine

import android.content.Intent
import com.umeng.analytics.MobclickAgent
import kotlin.jvm.internal.Lambda

//意见反馈
class FeedbackMenuAction(private val activity: com.milavan.hzsc.camera.feature.mine.SettingActivity) : Lambda<Unit>(0), () -> Unit {
    override fun invoke() {
      // The analytics event is logged on every tap, before FeedbackActivity starts.
      MobclickAgent.onEvent(activity,"feedback")
        activity.startActivity(Intent(activity,com.milavan.hzsc.camera.feature.mine.FeedbackActivity::class.java))
    }
}
