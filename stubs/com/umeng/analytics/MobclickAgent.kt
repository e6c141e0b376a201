// Stand-in for Umeng analytics: com.umeng.umsdk:common 9.8.9 is served and holds MobclickAgent, but under
// Robolectric its MobclickAgent.onEvent fails bytecode verification (java.lang.VerifyError: Expecting a
// stackmap frame at branch target 33). Events are written to the log instead of being sent.
package com.umeng.analytics

import android.content.Context
import android.util.Log

object MobclickAgent {
    @JvmStatic
    fun onEvent(context: Context, eventId: String) {
        Log.i("MobclickAgent", "event " + eventId + " from " + context.javaClass.simpleName)
    }
}
