/*
 * Drives MainActivity as the launcher intent starts it, through the app's own Application. A
 * StandInServer's URL is published in the app.server system property before any launch. Every test
 * goes through launch, which asserts that the launcher resolves to MainActivity and lets 100 ms of
 * main-looper time pass so posted work, including the consent dialog, takes effect. The tests
 * cover the start screen's texts and rendered picture, the consent dialog until agreement is
 * stored in app_config, tab switching across recreation, and the double back press.
 */
package com.milavan.hzsc.camera.feature

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import ConfirmDialog.ConfirmDialog.ui.ui.base.dialog.AgreementDialog
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.app.QTMyApplication
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import server.StandInServer
import java.io.File
import java.io.FileOutputStream

/** The start: the launcher activity through the app's own Application, five tabs, back twice. */
@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {
    private lateinit var server: StandInServer

    @Before
    fun startServer() {
        // The property is set before each test launches anything, with the URL taken from the
        // running server rather than fixed.
        server = StandInServer.start(0)
        System.setProperty("app.server", server.url())
    }

    @After
    fun stopServer() = server.stop()

    /**
     * Advances the paused main looper's clock by 100 ms and runs everything that becomes due in
     * that span, including delayed posts.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))

    private fun launch(): ActivityController<MainActivity> {
        val app = RuntimeEnvironment.getApplication()
        // The double-bang fails the test at once if the manifest declares no launcher activity for
        // the package.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        val controller = Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        idle()
        return controller
    }

    /**
     * Reads the flag the consent dialog stores; it is false when nothing has been stored yet,
     * which is the case on a first launch.
     */
    private fun agreed() = RuntimeEnvironment.getApplication()
        .getSharedPreferences("app_config", Context.MODE_PRIVATE).getBoolean("agreement_status", false)

    /**
     * Depth-first walk that collects the non-blank text of each TextView. A view that is not
     * VISIBLE prunes its whole subtree, since its children cannot show either.
     */
    private fun visibleTexts(view: View, out: MutableList<String>) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) visibleTexts(view.getChildAt(i), out)
    }

    /** The start command (README): prints the window's visible texts and draws it to target/start-screen.png. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun start() {
        val activity = launch().get()
        assertTrue(activity.application is QTMyApplication)
        assertNotNull(GlobalContext.getOrNull())

        val texts = mutableListOf<String>()
        visibleTexts(activity.window.decorView, texts)
        // A dialog has its own window, so its texts are gathered separately from its decor view.
        // The safe calls make this a no-op when no dialog was shown.
        val dialog = ShadowDialog.getLatestDialog()
        dialog?.window?.decorView?.let { visibleTexts(it, texts) }
        println("visible texts:\n  " + texts.joinToString("\n  "))

        val root = activity.window.decorView
        // The bitmap is sized to the laid-out decor view. The NATIVE graphics mode on this test is
        // what makes draw produce real pixels.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        if (dialog != null && dialog.isShowing) {
            // Alpha 153 of 255 (60%) black dims the activity as a dialog scrim would, and the
            // dialog panel is then drawn centred. For example, a 1080-wide root and a 900-wide
            // panel give an x offset of 90.
            canvas.drawColor(Color.argb(153, 0, 0, 0))
            val panel = dialog.window!!.decorView
            canvas.save()
            canvas.translate((root.width - panel.width) / 2f, (root.height - panel.height) / 2f)
            panel.draw(canvas)
            canvas.restore()
        }
        val png = File("target/start-screen.png")
        // use closes the stream even if compress throws; the relative path resolves against the
        // test's working directory.
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screen: " + png.absolutePath)

        // All five tab labels must be among the visible texts, whether or not the consent dialog
        // is showing.
        assertTrue(texts.containsAll(listOf("首页", "图片编辑", "壁纸", "宠物", "倒计时")))
        // the home tab is selected: its icon and colour
        assertTrue(activity.findViewById<LinearLayout>(R.id.tab_1).isSelected)
        assertEquals(ContextCompat.getColor(activity, R.color.main_tab_selected), activity.findViewById<TextView>(R.id.tv_1).currentTextColor)
        // Compares constant states because the two calls return distinct Drawable objects;
        // matching states show the same selected home icon resource.
        assertTrue(activity.findViewById<android.widget.ImageView>(R.id.iv_1).drawable.constantState ==
            ContextCompat.getDrawable(activity, R.mipmap.tab_home_selected)!!.constantState)
    }

    @Test
    fun consentDialogShowsUntilAgreed() {
        // The first launch has no stored consent, so the agreement dialog is the latest dialog.
        val first = launch()
        val dialog = ShadowDialog.getLatestDialog() as AgreementDialog
        assertTrue(dialog.isShowing)
        assertTrue(dialog.findViewById<TextView>(R.id.tv_agreement).text.contains("《隐私政策》"))
        // declining keeps the basic functions: the dialog closes, nothing is stored
        dialog.findViewById<TextView>(R.id.tv_cancel).performClick()
        assertFalse(dialog.isShowing)
        assertFalse(agreed())
        // The first activity is destroyed before the second launch, so the second dialog comes
        // from a fresh onCreate; the !== check confirms it is a new instance.
        first.pause().stop().destroy()

        val second = launch()
        val again = ShadowDialog.getLatestDialog() as AgreementDialog
        assertTrue(again !== dialog && again.isShowing)
        again.findViewById<TextView>(R.id.tv_agree).performClick()
        assertFalse(again.isShowing)
        assertTrue(agreed())
        second.pause().stop().destroy()

        // reset clears the remembered latest dialog, so the null check proves the third launch
        // showed none once consent was stored.
        ShadowDialog.reset()
        launch()
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun tabsSwitchAndComeBackAfterRecreation() {
        val controller = launch()
        val activity = controller.get()
        val tags = listOf("tag_home", "tag_image_edit", "tag_wallpaper", "tag_pet", "tag_countdown")
        val tabs = listOf(R.id.tab_1, R.id.tab_2, R.id.tab_3, R.id.tab_4, R.id.tab_5)
        // For each tab i, the fragment tagged j must be visible exactly when i equals j. The
        // others may be not yet added (null) or hidden, and only tab i may be selected.
        for ((i, tab) in tabs.withIndex()) {
            activity.findViewById<LinearLayout>(tab).performClick()
            idle()
            for ((j, tag) in tags.withIndex()) {
                val fragment = activity.supportFragmentManager.findFragmentByTag(tag)
                if (i == j) assertTrue(tag, fragment!!.isVisible) else assertTrue(tag, fragment == null || fragment.isHidden)
                assertEquals(i == j, activity.findViewById<LinearLayout>(tabs[j]).isSelected)
            }
        }
        // Pet is selected last, so the recreation below must restore a tab other than the default
        // home tab.
        activity.findViewById<LinearLayout>(R.id.tab_4).performClick()
        idle()
        val pet = activity.supportFragmentManager.findFragmentByTag("tag_pet")!!
        // tapping the selected tab again does nothing
        activity.findViewById<LinearLayout>(R.id.tab_4).performClick()
        idle()
        assertTrue(pet.isVisible)

        // recreate destroys and rebuilds the activity through saved state. The selected tab and
        // the fragments' hidden flags must come back rather than reset to home.
        controller.recreate()
        idle()
        val recreated = controller.get()
        assertTrue(recreated.findViewById<LinearLayout>(R.id.tab_4).isSelected)
        assertTrue(recreated.supportFragmentManager.findFragmentByTag("tag_pet")!!.isVisible)
        assertTrue(recreated.supportFragmentManager.findFragmentByTag("tag_home")!!.isHidden)
    }

    @Test
    fun backTwiceWithinTwoSecondsExits() {
        val activity = launch().get()
        // Dismisses whatever dialog the launch left showing; the safe call makes this a no-op when
        // none is shown.
        ShadowDialog.getLatestDialog()?.dismiss()
        // The first press only shows the toast and keeps the activity. The second press follows
        // with no looper time passing in between, so it falls inside the window and finishes the
        // activity.
        activity.onBackPressed()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)
        activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }
}
