package lib.base.core.common.util

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.util.Stack

// The open activities, oldest first: registered with the Application, it pushes each activity
// when it is created and removes it when it is destroyed.
class ActivityStackManager private constructor() : Application.ActivityLifecycleCallbacks {
    val activityStack: Stack<Activity> = Stack()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activityStack.add(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        activityStack.remove(activity)
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityResumed(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        private val manager = ActivityStackManager()

        @JvmStatic
        fun getInstance(): ActivityStackManager = manager
    }
}
