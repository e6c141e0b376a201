// Stand-in for Umeng analytics (com.umeng.umsdk:common, not served on Maven Central): events are
// written to the log instead of being sent.
package com.umeng.analytics

import android.content.Context
import android.util.Log

object MobclickAgent {
    @JvmStatic
    fun onEvent(context: Context, eventId: String) {
        Log.i("MobclickAgent", "event " + eventId + " from " + context.javaClass.simpleName)
    }
}
