/*
 * Menu callback that records an analytics event and opens the privacy agreement in H5Activity,
 * passing a page key, a title and a type through intent extras.
 */
package com.milavan.hzsc.camera.feature.mine

import android.content.Intent
import com.umeng.analytics.MobclickAgent
import com.milavan.hzsc.camera.feature.webview.H5Activity

//隐私协议
class PrivacyMenuAction(private val activity: SettingActivity) : () -> Unit {
    override fun invoke() {
        MobclickAgent.onEvent(activity,"privacy")
        val url = "privacy_agreement"
        val intent = Intent()
        intent.putExtra("url", url)
        intent.putExtra("title", "隐私协议")
        intent.putExtra("type", 0)
        // The explicit class target makes the intent launch H5Activity directly.
        intent.setClass(activity, H5Activity::class.java)
        activity.startActivity(intent)
    }
}
