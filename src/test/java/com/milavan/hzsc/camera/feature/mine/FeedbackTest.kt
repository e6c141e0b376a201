/*
 * Robolectric tests of the feedback form, reached the way a user gets there: app start, home tab,
 * settings, feedback. Each test starts a StandInServer and passes its URL in the "app.server"
 * system property, which is cleared afterwards. The server's backend records the feedback it
 * accepts, its request log shows what was sent, and setting outage makes it answer with an error.
 * The Activity helpers drive the form as a user would: popup options, a screenshot returned
 * through an ACTION_PICK result, and the commit button.
 */
package com.milavan.hzsc.camera.feature.mine

import android.app.Activity
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.milavan.hzsc.camera.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.StandInServer
import java.io.File

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    private lateinit var server: StandInServer
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startServer() {
        server = StandInServer.start(0)
        System.setProperty("app.server", server.url())
    }

    @After
    fun stopServer() {
        server.stop()
        System.clearProperty("app.server")
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * Checks cond up to 10 seconds, idling the main looper before each check so posted callbacks
     * run, and sleeping 20 ms between checks; it fails with an AssertionError naming what never
     * happened.
     */
    private fun waitFor(what: String, cond: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            idle()
            if (cond()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /** From the app's start: the home tab, its settings icon, then 意见反馈 in the settings. */
    private fun open(): FeedbackActivity {
        val main = com.milavan.hzsc.camera.feature.TabTestSupport.startAt(1).get()
        // Empties the queue of activities the home tab started, so the next one taken is the one
        // the settings click opened.
        while (shadowOf(main).nextStartedActivity != null) { }
        main.findViewById<View>(R.id.iv_home_setting).performClick()
        idle()
        val settings = com.milavan.hzsc.camera.feature.TabTestSupport.followStarted(main).get()
        assertTrue(settings is SettingActivity)
        settings.findViewById<View>(R.id.cl_opinion).performClick()
        idle()
        return com.milavan.hzsc.camera.feature.TabTestSupport.followStarted(settings).get() as FeedbackActivity
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    // Picks option `index` from the popup the row opens.
    private fun Activity.choose(row: Int, index: Int) {
        findViewById<View>(row).performClick()
        idle()
        // The popup is found through the application's shadow; option `index` is the child at that
        // position in ll_options.
        val popup = shadowOf(app).latestPopupWindow
        popup.contentView.findViewById<LinearLayout>(R.id.ll_options).getChildAt(index).performClick()
        idle()
    }

    // Attaches a screenshot the way the picker returns it.
    private fun Activity.attachScreenshot() {
        findViewById<View>(R.id.fl_feedback_images).let { grid ->
            (grid as GridLayout).getChildAt(grid.childCount - 1).performClick()
        }
        idle()
        val pick = shadowOf(this).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        // nanoTime makes each attached file name new, so attaching twice gives two files.
        val file = File(cacheDir, "shot${System.nanoTime()}.png")
        val bitmap = Bitmap.createBitmap(40, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        // Returns RESULT_OK with a file Uri, the way a picker result arrives.
        shadowOf(this).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
        idle()
    }

    private fun Activity.commit() {
        findViewById<View>(R.id.tv_commit).performClick()
        idle()
    }

    @Test
    fun aValidFormReachesTheServerAndClosesTheScreen() {
        // from the app's start: the home tab's settings icon, then 意见反馈 in the settings opens the form
        val a = open()
        // Option 1 of the type popup is shown by its label and sent as feedbackType "2".
        a.choose(R.id.ll_feedback_type, 1)
        assertEquals("功能故障", a.text(R.id.tv_feedback_type))
        a.choose(R.id.ll_contact_type, 1)
        assertEquals("手机号", a.text(R.id.tv_contact_type))
        assertEquals("请填写手机号", a.findViewById<EditText>(R.id.et_phone).hint.toString())
        a.findViewById<EditText>(R.id.et_idea).setText("保存图片时闪退")
        a.attachScreenshot()
        assertEquals("*问题截图 1/5", a.text(R.id.tv_image_label))
        a.findViewById<EditText>(R.id.et_phone).setText("13812345678")
        a.commit()

        waitFor("the server to record the feedback") { server.backend.feedbacks.size == 1 }
        val f = server.backend.feedbacks[0]
        assertEquals("2", f["feedbackType"])
        // The contact is sent as the contact type's label, a colon, and the entered value.
        assertEquals("手机号:13812345678", f["contactInformation"])
        assertEquals("保存图片时闪退", f["content"])
        assertEquals("1.0.0", f["appVersion"])
        assertEquals("ymxj", f["appSource"])
        assertTrue(f["deviceId"]!!.isNotEmpty())
        waitFor("the screen to close") { a.isFinishing }
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun checksRunInTheCodesOrderBeforeAnythingIsSent() {
        val a = open()
        // 联系客服 copies the service QQ
        a.findViewById<View>(R.id.tv_lxkf).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.ll_copy_qq).performClick()
        val clip = (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        // The copy button in the contact dialog puts the service number on the clipboard.
        assertEquals("123456789", clip.getItemAt(0).text.toString())

        // The checks run in this order: description, length limit, screenshot, contact, email
        // format, then phone format.
        a.commit()
        assertEquals("请填写问题描述", ShadowToast.getTextOfLatestToast())
        a.findViewById<EditText>(R.id.et_idea).setText("x".repeat(200))
        // Setting 200 characters triggers the limit toast right away, with no commit.
        assertEquals("已达到最大输入限制", ShadowToast.getTextOfLatestToast())
        a.findViewById<EditText>(R.id.et_idea).setText("水印位置不对")
        a.commit()
        assertEquals("请上传问题截图", ShadowToast.getTextOfLatestToast())

        a.attachScreenshot()
        // Deleting the only screenshot drops the label to 0/5.
        a.findViewById<GridLayout>(R.id.fl_feedback_images).getChildAt(0).findViewById<View>(R.id.iv_delete).performClick()
        assertEquals("*问题截图 0/5", a.text(R.id.tv_image_label))
        a.attachScreenshot()
        a.commit()
        assertEquals("请填写联系方式", ShadowToast.getTextOfLatestToast())

        // The email type is selected by default, so this value fails the email check.
        a.findViewById<EditText>(R.id.et_phone).setText("abc.qq.com") // 邮箱 by default
        a.commit()
        assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast())

        // Switching the contact type clears the field.
        a.choose(R.id.ll_contact_type, 1) // 手机号: the field is cleared
        assertEquals("", a.text(R.id.et_phone))
        a.findViewById<EditText>(R.id.et_phone).setText("12812345678")
        a.commit()
        // A number starting 128 fails the phone check, while the 138 number in the first test
        // passes.
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        // None of the failed commits sent anything to the server.
        assertFalse(server.requests.any { it.contains("feedback/add.json") })

        a.choose(R.id.ll_contact_type, 2) // 微信 is not checked
        assertEquals("请填写微信号", a.findViewById<EditText>(R.id.et_phone).hint.toString())
        a.findViewById<EditText>(R.id.et_phone).setText("wx_camera")
        a.commit()
        waitFor("the server to record the feedback") { server.backend.feedbacks.size == 1 }
        assertEquals("微信:wx_camera", server.backend.feedbacks[0]["contactInformation"])
        // No type was chosen in this test, so the form sends feedbackType "3".
        assertEquals("3", server.backend.feedbacks[0]["feedbackType"]) // 页面闪退, the first type
    }

    @Test
    fun anErrorAnswerLeavesTheFormAsItIs() {
        // Set before the form opens, so the very first submission gets the error answer.
        server.backend.outage = "服务维护中"
        val a = open()
        a.findViewById<EditText>(R.id.et_idea).setText("无法定位")
        a.attachScreenshot()
        a.findViewById<EditText>(R.id.et_phone).setText("me@example.com")
        a.commit()
        waitFor("the request") { server.requests.any { it.contains("feedback/add.json") } }
        // Keeps idling for another 500 ms so a late answer has time to be handled before the
        // checks.
        val end = System.currentTimeMillis() + 500
        while (System.currentTimeMillis() < end) { idle(); Thread.sleep(20) }
        assertFalse(a.isFinishing)
        assertEquals("无法定位", a.text(R.id.et_idea))
        assertEquals("me@example.com", a.text(R.id.et_phone))
        // The backend recorded nothing, and the form still holds what was typed.
        assertTrue(server.backend.feedbacks.isEmpty())
    }
}
