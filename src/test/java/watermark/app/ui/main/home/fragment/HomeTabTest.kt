/*
 * Exercises the home tab's watermark picker. Chips and an all-styles popup choose a category, the
 * grid lists that category's templates, and a tapped template opens the camera carrying it. Before
 * the app starts, the RxJava computation scheduler is swapped for a TestScheduler, so timed
 * operators run on virtual time and the tap guard expires only when the test advances that clock.
 * Intents started during launch are drained in setUp, so nextStartedActivity reflects only the
 * test's own taps.
 */
package watermark.app.ui.main.home.fragment

import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.app.QTMyApplication
import com.milavan.hzsc.camera.bean.MarkMode
import com.milavan.hzsc.camera.bean.WaterMarkTypeBean
import com.milavan.hzsc.camera.feature.camera.HomeCameraActivity
import com.milavan.hzsc.camera.feature.mine.SettingActivity
import com.milavan.hzsc.camera.feature.webview.H5Activity
import com.tencent.mmkv.MMKV
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import rx.plugins.RxJavaHooks
import rx.schedulers.TestScheduler
import java.util.concurrent.TimeUnit

/** The home tab (MainActivity's first tab), reached from the app's start. */
@RunWith(RobolectricTestRunner::class)
class HomeTabTest {
    private val clock = TestScheduler()
    private lateinit var host: AppCompatActivity
    private lateinit var tab: HomeFragment

    @Before
    fun setUp() {
        // Set before the app starts, so every computation-scheduler timer the app creates uses
        // this clock. tearDown resets the hooks for later tests.
        RxJavaHooks.setOnComputationScheduler { clock }
        val main = com.milavan.hzsc.camera.feature.TabTestSupport.startAt(1)
        host = main.get()
        tab = main.get().supportFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        while (shadowOf(host).nextStartedActivity != null) { }
        idle()
    }

    @After
    fun tearDown() = RxJavaHooks.reset()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun <T : View> v(id: Int): T = tab.requireView().findViewById(id)

    private fun tapItem(list: RecyclerView, position: Int) {
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    private fun chips() = v<RecyclerView>(R.id.rcv_sub)

    /**
     * Reads only laid-out children, which here covers all three chips.
     */
    private fun chipTexts() = (0 until chips().childCount).map { chips().getChildAt(it) as TextView }

    /**
     * Every grid item is cast to MarkMode, so any other item type fails the test.
     */
    @Suppress("UNCHECKED_CAST")
    private fun templates() = (v<RecyclerView>(R.id.rcv_water_mark).adapter as BaseQuickAdapter<Any, *>).data.map { (it as MarkMode).title }

    @Test
    fun chipsSelectTheirCategoryAndTheGridFollows() {
        assertEquals(listOf("通用", "工程记录", "节日祝福"), chipTexts().map { it.text.toString() })
        // The selected chip's text is white; the text of the other chips is not.
        assertEquals(Color.WHITE, chipTexts()[0].currentTextColor)
        assertEquals(18, templates().size)
        assertEquals("好物种草", templates()[0])

        tapItem(chips(), 1)
        assertEquals(listOf("工程水印", "工程记录", "现场拍照", "工程水印", "建筑工程", "施工中"), templates())
        assertEquals(listOf(false, true, false), chipTexts().map { it.currentTextColor == Color.WHITE })
        val shown = (v<RecyclerView>(R.id.rcv_water_mark).adapter as BaseQuickAdapter<*, *>).data
        // the selected chip again changes nothing
        tapItem(chips(), 1)
        // Compared by identity, not equality: tapping the current chip leaves the adapter's list
        // untouched.
        assertTrue(shown === (v<RecyclerView>(R.id.rcv_water_mark).adapter as BaseQuickAdapter<*, *>).data)
    }

    @Test
    fun allStylesPopupPicksOneOfTheOtherFourCategories() {
        v<View>(R.id.ll_all_style).performClick()
        idle()
        // The fragment keeps the open popup in popupWindow.
        val popup = tab.popupWindow!!
        assertTrue(popup.isShowing)
        val list = popup.contentView.findViewById<RecyclerView>(R.id.rcv_style_list)
        @Suppress("UNCHECKED_CAST")
        val categories = (list.adapter as BaseQuickAdapter<WaterMarkTypeBean, *>).data.map { it.title }
        assertEquals(listOf("考勤打卡", "物业管理", "季节", "餐饮"), categories)

        tapItem(list, 2)
        assertFalse(popup.isShowing)
        assertEquals("季节", v<TextView>(R.id.tv_all_style).text.toString())
        assertEquals(Color.WHITE, v<TextView>(R.id.tv_all_style).currentTextColor)
        // Picking from the popup deselects every chip.
        assertTrue(chipTexts().none { it.currentTextColor == Color.WHITE })
        assertEquals("浪漫樱花林", templates()[0])
        assertEquals(9, templates().size)

        // a chip switches back, even the one that was selected before
        tapItem(chips(), 0)
        assertEquals("全部风格", v<TextView>(R.id.tv_all_style).text.toString())
        assertEquals(18, templates().size)

        // a second tap on the chip closes the popup
        v<View>(R.id.ll_all_style).performClick()
        v<View>(R.id.ll_all_style).performClick()
        idle()
        // Closing sets the field back to null rather than only hiding the popup.
        assertNull(tab.popupWindow)
    }

    @Test
    fun aTemplateOpensTheCameraWithIt() {
        tapItem(chips(), 2)
        tapItem(v(R.id.rcv_water_mark), 1)
        val started = shadowOf(host).nextStartedActivity
        assertEquals(HomeCameraActivity::class.java.name, started.component!!.className)
        val mode = started.getParcelableExtra<MarkMode>("markMode")!!
        // The third chip's second template arrives in the markMode extra as type 26 with its
        // title.
        assertEquals(26, mode.type)
        assertEquals("新春开门红", mode.title)
        // the camera opens with it drawn as its watermark
        shadowOf(QTMyApplication.getInstance()).grantPermissions(android.Manifest.permission.CAMERA)
        val camera = Robolectric.buildActivity(HomeCameraActivity::class.java, started).setup().get()
        idle()
        assertEquals("新春开门红", camera.findViewById<TextView>(R.id.mark_title).text.toString())
    }

    @Test
    fun settingsAndRecordLinksIgnoreASecondTapWithinTwoSeconds() {
        v<View>(R.id.iv_home_setting).performClick()
        // The second tap within 2 s of virtual time starts nothing, as the null read below
        // confirms.
        v<View>(R.id.iv_home_setting).performClick()
        assertEquals(SettingActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)
        assertNull(shadowOf(host).nextStartedActivity)
        // Only virtual time passes; without this, the third tap would also be ignored.
        clock.advanceTimeBy(2, TimeUnit.SECONDS)
        v<View>(R.id.iv_home_setting).performClick()
        assertEquals(SettingActivity::class.java.name, shadowOf(host).nextStartedActivity.component!!.className)

        v<View>(R.id.tv_beian).performClick()
        // The same guard covers the record link: two taps start one H5 screen, with its address
        // and title as extras.
        v<View>(R.id.tv_beian).performClick()
        val record = shadowOf(host).nextStartedActivity
        assertEquals(H5Activity::class.java.name, record.component!!.className)
        assertEquals("https://beian.miit.gov.cn/#/Integrated/recordQuery", record.getStringExtra("url"))
        assertEquals("备案", record.getStringExtra("title"))
        assertNull(shadowOf(host).nextStartedActivity)
    }

    @Test
    fun theGuideShowsOnceAfterEachViewCreation() {
        assertEquals(View.VISIBLE, v<FrameLayout>(R.id.fl_guide).visibility)
        // A host that is created and started but not yet resumed separates view creation from the
        // first resume.
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).create().start()
        val second = HomeFragment()
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, second).commitNow()
        // the view creation set the flag; the first resume shows the guide and uses it up
        assertTrue(MMKV.defaultMMKV().decodeBool("isFirst1"))
        controller.resume()
        idle()
        assertFalse(MMKV.defaultMMKV().decodeBool("isFirst1"))
        // A later pause and resume leaves the flag false.
        controller.pause().resume()
        assertFalse(MMKV.defaultMMKV().decodeBool("isFirst1"))
    }
}
