/*
 * Menu callback that records an analytics event, then starts FeedbackActivity on top of the
 * settings screen.
 */
package com.milavan.hzsc.camera.feature.mine

import android.content.Intent
import com.umeng.analytics.MobclickAgent

//意见反馈
class FeedbackMenuAction(private val activity: SettingActivity) : () -> Unit {
    override fun invoke() {
      MobclickAgent.onEvent(activity,"feedback")
        activity.startActivity(Intent(activity,FeedbackActivity::class.java))
    }
}
