/*
 * Drives the settings screen end to end against a local HTTP server. Each test starts that server
 * on a free port and passes its address to the app through the "app.server" system property before
 * the app starts. Each test starts the app at the home tab, opens settings through the home
 * settings icon, then taps rows and checks dialogs, toasts, started intents and stored flags.
 * Server replies arrive on other threads, so waitFor pumps the main looper in a real-time loop
 * until a condition holds. The timed exits instead advance only the main looper's clock.
 */
package com.milavan.hzsc.camera.feature.mine

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import app.lib.common.base.ui.widget.dialog.UpdateDialog
import app.main.feature.core.ui.user.dialog.CancelAccountDialog
import app.main.feature.core.ui.user.dialog.RevokeAgreementDialog
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.webview.H5Activity
import common.util.AppInfo
import lib.base.core.common.util.SpHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import server.StandInServer
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    private lateinit var server: StandInServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        // Port 0 lets the system pick a free port, so url() is the only way to learn the address.
        server = StandInServer.start(0)
        System.setProperty("app.server", server.url())
    }

    @After
    fun stopServer() {
        server.stop()
        // Cleared so that a later test class doesn't reach this stopped server.
        System.clearProperty("app.server")
    }

    /**
     * Polls for up to 10 s of wall-clock time. Each round runs queued main-thread work, checks
     * cond, then sleeps 20 ms so background threads can deliver. It throws an AssertionError
     * naming what, so a hang fails with a readable message instead of blocking.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            if (cond()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** From the app's start: the home tab, then its settings icon. */
    private fun settings(): SettingActivity {
        val main = com.milavan.hzsc.camera.feature.TabTestSupport.startAt(1).get()
        // Empties the queue of intents started while the app launched, so the only intent left
        // after the tap is the one the tap starts.
        while (shadowOf(main).nextStartedActivity != null) { }
        main.findViewById<View>(R.id.iv_home_setting).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The cast fails the test if the tap started any screen other than settings.
        return com.milavan.hzsc.camera.feature.TabTestSupport.followStarted(main).get() as SettingActivity
    }

    private fun Activity.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Pops the next intent started from from and fails unless it targets type. It then builds that
     * activity with the same intent through create, start and resume.
     */
    private fun <T : Activity> started(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return Robolectric.buildActivity(type, intent).setup().get()
    }

    /**
     * Compares only against the latest toast, so an earlier toast with the same text can't satisfy
     * a later wait once ShadowToast has been reset.
     */
    private fun waitForToast(what: String) = waitFor("toast \"$what\"") { ShadowToast.getTextOfLatestToast() == what }

    private fun latestDialog(): android.app.Dialog = ShadowDialog.getLatestDialog()

    // ---- 1. 检查更新

    @Test
    fun checkUpdateOffersTheServersNewerVersion() {
        val activity = settings()
        activity.click(R.id.cl_version)
        waitFor("the update dialog") { ShadowDialog.getLatestDialog() is UpdateDialog }
        val dialog = latestDialog()
        assertTrue(dialog.isShowing)
        // The heading carries the server's newer version; the app's own version is V1.0.0, as
        // aboutShowsTheVersion checks.
        assertEquals("发现新版本 V1.1.0", dialog.findViewById<TextView>(R.id.tv_update_version).text.toString())
        assertEquals(server.backend.versionBody, dialog.findViewById<TextView>(R.id.tv_update_body).text.toString())
        // Requests are recorded as method then path, so this proves the version check posted to
        // the config list endpoint.
        assertTrue(server.requests.any { it.startsWith("POST /ntyyap/agmbrv/configInfo/list.json") })
        // not forced: "以后再说" closes it
        dialog.findViewById<View>(R.id.tv_update_cancel).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun forcedUpdateCantBeDismissed() {
        // "1" marks the update as forced in the server's version answer.
        server.backend.mustUpdate = "1"
        val activity = settings()
        activity.click(R.id.cl_version)
        waitFor("the update dialog") { ShadowDialog.getLatestDialog() is UpdateDialog }
        val dialog = latestDialog()
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.tv_update_cancel).visibility)
        // Neither back nor the confirm button closes a forced dialog. Confirm instead starts an
        // ACTION_VIEW intent for the APK address on the server.
        dialog.onBackPressed()
        assertTrue(dialog.isShowing)
        dialog.findViewById<View>(R.id.tv_update_sure).performClick()
        assertTrue(dialog.isShowing)
        val open = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, open.action)
        assertEquals(server.url() + "download/app-1.1.0.apk", open.dataString)
    }

    @Test
    fun noUpdateWhenTheServerIsNotNewerOrFailsOrTheNetworkIsDown() {
        // With equal versions the app treats itself as current and shows no dialog.
        server.backend.versionId = "1.0.0" // the app's own version
        val activity = settings()
        activity.click(R.id.cl_version)
        waitForToast("您已是最新版本")
        assertFalse(ShadowDialog.getLatestDialog() is UpdateDialog)

        // each case on a new screen: the row ignores taps for 2 s after one
        ShadowToast.reset()
        // A server error answer ends in the same up-to-date toast rather than an error message.
        server.backend.outage = "服务维护中"
        settings().click(R.id.cl_version)
        waitForToast("您已是最新版本")

        ShadowToast.reset()
        // Taken before the tap, so the final assertion shows that the offline case sent no request
        // at all.
        val requests = server.requests.size
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Capabilities with no transports make the active network count as unconnected, so the
        // check stops before any request.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance())
        settings().click(R.id.cl_version)
        waitForToast("网络连接失败")
        assertEquals(requests, server.requests.size)
    }

    // ---- 2. 关于我们

    @Test
    fun aboutShowsTheVersion() {
        val activity = settings()
        assertEquals("V1.0.0", activity.findViewById<TextView>(R.id.tv_code).text.toString())
        activity.click(R.id.cl_about)
        val about = started(activity, AboutUsActivity::class.java)
        assertEquals("关于我们", about.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals("V1.0.0", about.findViewById<TextView>(R.id.tv_version).text.toString())
    }

    // ---- 3. 用户协议 / 隐私政策

    @Test
    fun agreementPagesLoadTheAddressesTheServerGives() {
        val activity = settings()
        activity.click(R.id.rl_xy)
        val user = started(activity, H5Activity::class.java)
        val userView = user.findViewById<WebView>(R.id.webView)
        waitFor("the user agreement page") { shadowOf(userView).lastLoadedUrl != null }
        assertEquals(server.url() + "agreement/user.html", shadowOf(userView).lastLoadedUrl)
        // Once the page has opened, AppInfo holds the privacy address under the same key the H5
        // screen is given as its url extra.
        assertEquals(server.url() + "agreement/privacy.html", AppInfo.get("privacy_agreement"))

        activity.click(R.id.cl_privacy)
        val privacy = started(activity, H5Activity::class.java)
        val privacyView = privacy.findViewById<WebView>(R.id.webView)
        waitFor("the privacy page") { shadowOf(privacyView).lastLoadedUrl != null }
        assertEquals(server.url() + "agreement/privacy.html", shadowOf(privacyView).lastLoadedUrl)
    }

    @Test
    fun agreementPageWithNothingCachedAndTheServiceDownLoadsTheErrorAddress() {
        server.stop()
        // The url extra is a key that the H5 screen resolves to an address. With the server
        // stopped, the lookup gets no answer and the screen loads the fixed error address instead.
        val intent = Intent(app, H5Activity::class.java)
            .putExtra("url", "privacy_agreement").putExtra("title", "隐私协议").putExtra("type", 0)
        val h5 = Robolectric.buildActivity(H5Activity::class.java, intent).setup().get()
        val web = h5.findViewById<WebView>(R.id.webView)
        waitFor("the error page") { shadowOf(web).lastLoadedUrl != null }
        assertEquals("https://error/", shadowOf(web).lastLoadedUrl)
    }

    // ---- 4. 撤销同意, 5. 注销账号: the same exit

    private fun assertExitedAfterThreeSeconds(setting: SettingActivity, other: Activity) {
        // Shared by both exit paths. Nothing closes at once; after 3 s on the main looper's clock,
        // both the settings screen and an unrelated earlier screen finish, and the push and
        // agreement flags read false. Both reads default to true, so false proves an explicit
        // write.
        assertFalse(setting.isFinishing)
        shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS)
        assertTrue(setting.isFinishing)
        assertTrue(other.isFinishing)
        assertFalse(SpHelper.instance!!.preferences.getBoolean("isPush", true))
        assertFalse(app.getSharedPreferences("app_config", Context.MODE_PRIVATE).getBoolean("agreement_status", true))
    }

    @Test
    fun revokeConsentClearsTheFlagsAndClosesEveryPage() {
        // Stored true first, so the false read afterwards can only come from the revoke.
        app.getSharedPreferences("app_config", Context.MODE_PRIVATE).edit().putBoolean("agreement_status", true).commit()
        // An unrelated screen opened earlier; it must also finish for the app to count as exited.
        val other = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        val activity = settings()
        activity.click(R.id.rl_delete_user)
        val dialog = latestDialog()
        assertTrue(dialog is RevokeAgreementDialog)
        assertTrue(dialog.findViewById<TextView>(R.id.tv_content).text.toString().endsWith("的服务。确定撤销?"))
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("已撤销协议，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        assertExitedAfterThreeSeconds(activity, other)
    }

    @Test
    fun cancelAccountAsksTwiceThenExits() {
        val other = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        val activity = settings()
        // Visible on the default channel, in contrast with accountRowIsHiddenOnTheVivoChannel
        // below.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.rl_account_unregist).visibility)
        activity.click(R.id.rl_account_unregist)
        val first = latestDialog()
        assertTrue(first is CancelAccountDialog)
        assertEquals("注销提示", first.findViewById<TextView>(R.id.tv_title).text.toString())
        // Confirming the first dialog opens a second one, and only that one's confirm cancels the
        // account.
        first.findViewById<View>(R.id.tv_sure).performClick()
        val second = latestDialog()
        assertEquals("确认注销", second.findViewById<TextView>(R.id.tv_title).text.toString())
        second.findViewById<View>(R.id.tv_sure).performClick()
        assertEquals("已注销，3s后将自动退出应用", ShadowToast.getTextOfLatestToast())
        assertExitedAfterThreeSeconds(activity, other)
    }

    @Test
    fun accountRowIsHiddenOnTheVivoChannel() {
        // Writes the channel entry into the installed package's metadata before settings opens, so
        // the screen sees it when it is built.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
            .applicationInfo!!.metaData.putString("cpt_chl", "vivo_store")
        assertEquals(View.GONE, settings().findViewById<View>(R.id.rl_account_unregist).visibility)
    }

    // ---- 6. 备案 link, mask

    @Test
    fun recordLinkOpensTheQueryPageAndTheMaskCloses() {
        val activity = settings()
        activity.click(R.id.tv_setting_bah)
        val h5 = started(activity, H5Activity::class.java)
        val web = h5.findViewById<WebView>(R.id.webView)
        waitFor("the record page") { shadowOf(web).lastLoadedUrl != null }
        assertEquals("https://beian.miit.gov.cn/#/Integrated/recordQuery", shadowOf(web).lastLoadedUrl)

        // The mask view's tap finishes the settings activity.
        activity.click(R.id.v_setting_mask)
        assertTrue(activity.isFinishing)
    }
}
