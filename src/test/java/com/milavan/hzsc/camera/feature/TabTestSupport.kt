package com.milavan.hzsc.camera.feature

import android.graphics.Rect
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import com.milavan.hzsc.camera.R
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import rx.plugins.RxJavaHooks
import rx.schedulers.TestScheduler
import java.util.concurrent.TimeUnit

/** Shared steps of the tab tests: start the app at a tab, wait for the main looper, step over the 2 s click throttle. */
object TabTestSupport {
    private var clock: TestScheduler? = null

    /** The tabs' clicks are throttled for 2 s on RxJava's computation scheduler: run it on a test clock. */
    fun useTestClock() {
        val scheduler = TestScheduler()
        scheduler.advanceTimeBy(1, TimeUnit.HOURS)
        clock = scheduler
        RxJavaHooks.setOnComputationScheduler { scheduler }
    }

    fun resetClock() = RxJavaHooks.reset()

    /** Lets the throttle window pass, so the next click counts. */
    fun passThrottle() = clock?.advanceTimeBy(3, TimeUnit.SECONDS)

    /**
     * Starts the app as a user does: the launcher activity (MainActivity) with consent given, then a tap
     * on tab 1..5 (home, image tools, wallpapers, pets, countdowns).
     */
    fun startAt(tab: Int): ActivityController<MainActivity> {
        val app = RuntimeEnvironment.getApplication()
        app.getSharedPreferences("app_config", android.content.Context.MODE_PRIVATE).edit()
            .putBoolean("agreement_status", true).commit()
        val controller = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        idle()
        val tabs = intArrayOf(R.id.tab_1, R.id.tab_2, R.id.tab_3, R.id.tab_4, R.id.tab_5)
        controller.get().findViewById<android.view.View>(tabs[tab - 1]).performClick()
        idle()
        return controller
    }

    /** Opens the activity the given one started last, as the system would. */
    fun followStarted(from: android.app.Activity): ActivityController<android.app.Activity> {
        val intent = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(intent.component!!.className) as Class<android.app.Activity>
        val controller = Robolectric.buildActivity(cls, intent).setup()
        idle()
        return controller
    }

    /** The device's network: on gives the active network Wi-Fi, off leaves it without a transport. */
    fun network(on: Boolean) {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        val caps = ShadowNetworkCapabilities.newInstance()
        if (on) shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    fun lastToast(): String? = ShadowToast.getTextOfLatestToast()

    /** Lays the window out: whether each child of the top bar [bar] is drawn whole, its visible rect as high as itself. */
    fun topBarWhole(activity: android.app.Activity, bar: Int): Boolean {
        val screen = activity.resources.displayMetrics
        val decor = activity.window.decorView
        decor.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, screen.widthPixels, screen.heightPixels)
        val rect = Rect()
        return activity.findViewById<ViewGroup>(bar).children.all { it.getLocalVisibleRect(rect) && rect.height() == it.height }
    }

    /** Runs what is due on the main looper, letting 50 ms of its clock pass (animations, delayed posts). */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50))

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    fun waitUntil(what: String, timeoutMs: Long = 10_000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting for $what")
            Thread.sleep(20)
        }
    }
}
