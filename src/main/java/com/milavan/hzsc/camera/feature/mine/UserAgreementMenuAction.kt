/*
 * Menu callback that records an analytics event and opens the user agreement in H5Activity,
 * building the same three extras as PrivacyMenuAction but with a different url key and title.
 */
package com.milavan.hzsc.camera.feature.mine

import android.content.Intent
import com.umeng.analytics.MobclickAgent
import com.milavan.hzsc.camera.feature.webview.H5Activity

//使用协议
class UserAgreementMenuAction(private val activity: SettingActivity) : () -> Unit {
    override fun invoke() {
        MobclickAgent.onEvent(activity,"user_agreement")
        val url = "user_agreement"
        val intent = Intent()
        intent.putExtra("url", url)
        intent.putExtra("title", "用户协议")
        intent.putExtra("type", 0)
        intent.setClass(activity, H5Activity::class.java)
        activity.startActivity(intent)
    }
}
