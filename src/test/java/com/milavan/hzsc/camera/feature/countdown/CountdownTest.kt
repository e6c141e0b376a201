/*
 * These tests drive the countdown tab of MainActivity under Robolectric. Each test first seeds the
 * stored list with saveCountdownList, then starts the tab, then checks both the fragment's views
 * and what getCountdownList reads back. Add and edit screens are reached by clicking in the tab
 * and following the activity it started. Their date, incident and delete dialogs are then found as
 * the latest shown dialog. Every test runs between TabTestSupport.useTestClock and resetClock, and
 * must assign tab before any view helper is called.
 */
package com.milavan.hzsc.camera.feature.countdown

import android.app.Dialog
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.client.camera.module.feature.countdown.storage.getCountdownList
import app.client.camera.module.feature.countdown.storage.saveCountdownList
import com.chauthai.swipereveallayout.SwipeRevealLayout
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.TabTestSupport
import com.milavan.hzsc.camera.feature.MainActivity
import com.milavan.hzsc.camera.feature.TabTestSupport.followStarted
import com.milavan.hzsc.camera.feature.TabTestSupport.startAt
import com.milavan.hzsc.camera.feature.TabTestSupport.lastToast
import com.milavan.hzsc.camera.feature.TabTestSupport.passThrottle
import com.milavan.hzsc.camera.feature.countdown.bean.CountdownBean
import com.milavan.hzsc.camera.feature.countdown.view.WheelView
import com.tencent.mmkv.MMKV
import common.util.AppInfo
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit
import java.util.Calendar
import java.util.TimeZone
import kotlin.math.abs

@RunWith(RobolectricTestRunner::class)
class CountdownTest {
    /**
     * Dates in this year are always later than the current calendar year, so rows built from it
     * read 还有 rather than 已经.
     */
    private val nextYear = Calendar.getInstance()[Calendar.YEAR] + 1
    /**
     * It is lateinit, so calling view, rows or row before startAt or tabWith has set it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tab: ActivityController<MainActivity>

    @Before
    fun setUp() = TabTestSupport.useTestClock()

    @After
    fun tearDown() = TabTestSupport.resetClock()

    /** The visible countdown fragment's views in MainActivity. */
    private fun <T : View> view(id: Int): T =
        tab.get().supportFragmentManager.fragments.single { it is CountdownFragment && !it.isHidden }.requireView().findViewById(id)

    private fun rows(): RecyclerView = view(R.id.countdown_rv_countdown)

    /**
     * Idling first lets pending adapter updates and layout finish. Without it the holder can be
     * missing, and the !! then fails the test with a NullPointerException.
     */
    private fun row(position: Int, id: Int): TextView {
        TabTestSupport.idle()
        return rows().findViewHolderForAdapterPosition(position)!!.itemView.findViewById(id)
    }

    /**
     * Reads storage, not the RecyclerView, so it checks what was saved independently of what is
     * shown.
     */
    private fun titles() = getCountdownList().map { it.title }

    /** Back on the tab after another screen, which reloads the list. */
    private fun backToTab() {
        // Runs onPause and onResume on the same activity without recreating it, so the same
        // fragment instance is reused.
        tab.pause().resume()
        TabTestSupport.idle()
    }

    /** Opens the add/edit screen the tab started. */
    private fun startedScreen(): AddCountdownActivity {
        // The cast throws ClassCastException if the tab started any other activity.
        return followStarted(tab.get()).get() as AddCountdownActivity
    }

    private fun pick(wheel: WheelView, item: String) {
        // Assumes the wheel's first child is a column of TextViews. It clicks the first one whose
        // text matches exactly and throws NoSuchElementException when none does.
        val column = wheel.getChildAt(0) as ViewGroup
        (0 until column.childCount).map { column.getChildAt(it) as TextView }.first { it.text == item }.performClick()
    }

    /**
     * Only the most recently shown dialog is returned, so this must be called right after the
     * click that opens the wanted dialog.
     */
    private fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    @Test
    fun emptyTabThenRowsAndTheNextEventBanner() {
        tab = startAt(5)
        assertEquals(View.VISIBLE, view<View>(R.id.countdown_ll_empty).visibility)
        assertEquals(View.GONE, view<View>(R.id.countdown_ll_countdown).visibility)

        // The 2020 entry is past and the other is next year. So row 0 reads 已经, row 1 reads 还有,
        // and the banner takes the upcoming one.
        saveCountdownList(listOf(CountdownBean(1, "毕业典礼", 2020, 6, 30, "纪念日"), CountdownBean(2, "旅行", nextYear, 5, 1, "节日")))
        backToTab()
        assertEquals(View.GONE, view<View>(R.id.countdown_ll_empty).visibility)
        assertEquals(2, rows().adapter!!.itemCount)
        assertEquals("距离毕业典礼 已经", row(0, R.id.mCountdownTitleTv).text.toString())
        assertEquals("2020.6.30", row(0, R.id.mCountdownAllTime).text.toString())
        assertEquals("距离旅行 还有", row(1, R.id.mCountdownTitleTv).text.toString())
        // the banner shows the first upcoming entry, ticking down, with its weekday
        val weekday = Calendar.getInstance().apply { clear(); set(nextYear, 4, 1) }[Calendar.DAY_OF_WEEK]
        // Calendar months are zero based, so 4 is May. DAY_OF_WEEK gives 1 for Sunday, so weekday
        // - 1 indexes a list that starts at 周日. Two spaces separate the date and the weekday.
        assertEquals("$nextYear.5.1  " + listOf("周日", "周一", "周二", "周三", "周四", "周五", "周六")[weekday - 1],
            view<TextView>(R.id.countdown_tv_countdown_date).text.toString())
        val time = view<TextView>(R.id.countdown_tv_countdown_time)
        // Only the shape is checked, because the seconds keep ticking.
        assertTrue(time.text.toString(), time.text.matches(Regex("\\d+天 \\d\\d时 \\d\\d分 \\d\\d秒")))
    }

    @Test
    fun addChecksTheFormAndSavesWithTheNextId() {
        // The stored counter is set below the list's highest id, so the saved id shows which of
        // the two values wins.
        AppInfo.putInt("countdown_id", 3)
        saveCountdownList(listOf(CountdownBean(5, "A", nextYear, 1, 1, "事件"), CountdownBean(2, "B", nextYear, 2, 2, "事件")))
        tab = startAt(5)
        view<View>(R.id.countdown_iv_add).performClick()
        val add = startedScreen()
        val save = add.findViewById<TextView>(R.id.countdown_iv_save)
        assertEquals("新建事件", add.findViewById<TextView>(R.id.countdown_tv_title).text.toString())
        add.findViewById<EditText>(R.id.countdown_edt_title).setText("生日会")
        // A title alone leaves save disabled, yet clicking it still produces the date prompt.
        assertFalse(save.isEnabled)
        save.performClick()
        assertEquals("请选择日期", lastToast())
        // A blank title is set before the date so that the next save is refused for the title, not
        // the date.
        add.findViewById<EditText>(R.id.countdown_edt_title).setText("  ")

        add.findViewById<View>(R.id.countdown_tv_date).performClick()
        val date = latestDialog()
        pick(date.findViewById(R.id.countdown_wheel_year), "${nextYear}年")
        pick(date.findViewById(R.id.countdown_wheel_month), "2月")
        // Picks the last day of February: 29日 when nextYear is divisible by 4 (for example 2028),
        // otherwise 28日.
        pick(date.findViewById(R.id.countdown_wheel_day), "29日".takeIf { nextYear % 4 == 0 } ?: "28日")
        date.findViewById<View>(R.id.countdown_tv_date_sure).performClick()
        val day = if (nextYear % 4 == 0) 29 else 28
        assertEquals("$nextYear.2.$day", add.findViewById<TextView>(R.id.countdown_tv_date).text.toString())
        assertTrue(save.isEnabled)
        // Lets the next save click through the throttle; the same call comes before each later
        // save.
        passThrottle()
        save.performClick()
        assertEquals("请输入标题", lastToast())

        add.findViewById<View>(R.id.countdown_tv_incident).performClick()
        val incident = latestDialog()
        pick(incident.findViewById(R.id.countdown_scroll_incident_select), "生日")
        incident.findViewById<View>(R.id.countdown_tv_select_sure).performClick()
        assertEquals("生日", add.findViewById<TextView>(R.id.countdown_tv_incident).text.toString())
        add.findViewById<EditText>(R.id.countdown_edt_title).setText("生日会")
        passThrottle()
        save.performClick()
        // Finishing is the sign that the form passed its checks and saved.
        assertTrue(add.isFinishing)
        // one past the larger of the stored id (3) and the highest id in the list (5)
        val saved = getCountdownList().last()
        assertEquals(listOf(6, "生日会", nextYear, 2, day, "生日"), listOf(saved.id, saved.title, saved.mYear, saved.mMonth, saved.mDay, saved.mIncident))
        // The counter is advanced to the id just used, so the next add starts from 6.
        assertEquals(6, MMKV.defaultMMKV().decodeInt("countdown_id"))
        backToTab()
        // The new entry is appended, landing at position 2 after the two seeded rows.
        assertEquals("距离生日会 还有", row(2, R.id.mCountdownTitleTv).text.toString())
    }

    private fun tabWith(vararg beans: CountdownBean) {
        saveCountdownList(beans.toList())
        tab = startAt(5)
    }

    private fun bean(id: Int, title: String, day: Int) = CountdownBean(id, title, nextYear, 3, day, "事件")

    @Test
    fun editOpensTheEntryAndReplacesIt() {
        // The middle entry has its own month, day and incident, so the edit form is shown to load
        // that row and not another.
        tabWith(bean(1, "A", 1), CountdownBean(2, "B", nextYear, 2, 2, "工作"), bean(3, "C", 3))
        row(1, R.id.mCountdownEditTv).performClick()
        val edit = startedScreen()
        assertEquals("事件详情", edit.findViewById<TextView>(R.id.countdown_tv_title).text.toString())
        assertEquals("B", edit.findViewById<EditText>(R.id.countdown_edt_title).text.toString())
        assertEquals("$nextYear.2.2", edit.findViewById<TextView>(R.id.countdown_tv_date).text.toString())
        assertEquals("工作", edit.findViewById<TextView>(R.id.countdown_tv_incident).text.toString())
        edit.findViewById<EditText>(R.id.countdown_edt_title).setText("B2")
        edit.findViewById<View>(R.id.countdown_iv_save).performClick()
        // the edited entry keeps its id and goes last; no second copy
        assertEquals(listOf("A", "C", "B2"), titles())
        assertEquals(listOf(1, 3, 2), getCountdownList().map { it.id })
        backToTab()
        assertEquals("距离B2 还有", row(2, R.id.mCountdownTitleTv).text.toString())
    }

    @Test
    fun swipedRowIsPinnedToTheTop() {
        tabWith(bean(1, "A", 1), bean(2, "B", 2), bean(3, "C", 3))
        // Walks up the parents from the title view until it reaches the row's SwipeRevealLayout.
        val swipe = generateSequence(row(2, R.id.mCountdownTitleTv) as View) { it.parent as? View }.first { it is SwipeRevealLayout } as SwipeRevealLayout
        // Events carry down and event time 0 and a fixed y of 10; only x changes.
        fun touch(action: Int, x: Float) = swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10f, 0))
        val width = swipe.width.toFloat()
        touch(MotionEvent.ACTION_DOWN, width - 10)
        // Ten moves of width/12 drag leftward from near the right edge. For a width of 1200 they
        // run from 1090 down to 190, and the release is then at 200.
        for (step in 1..10) touch(MotionEvent.ACTION_MOVE, width - 10 - step * width / 12)
        touch(MotionEvent.ACTION_UP, width / 6)
        assertTrue(swipe.isOpened)
        // Clicking the time view of the opened row pins it. The stored order becomes C, A, B and
        // the row is rebound at position 0.
        row(2, R.id.mCountdownTimeTv).performClick()
        assertEquals(listOf("C", "A", "B"), titles())
        assertEquals("距离C 还有", row(0, R.id.mCountdownTitleTv).text.toString())
    }

    @Test
    fun deleteAsksThenRemovesEveryEntryWithTheId() {
        // X and Y share id 4
        tabWith(bean(1, "A", 1), bean(4, "X", 4), bean(4, "Y", 5))
        // Row 1 is X. Cancel must leave all three entries, while sure removes Y as well as X
        // because both have id 4.
        row(1, R.id.mCountdownDeleteTv).performClick()
        latestDialog().findViewById<View>(R.id.countdown_tv_cancel).performClick()
        assertEquals(3, getCountdownList().size)
        row(1, R.id.mCountdownDeleteTv).performClick()
        latestDialog().findViewById<View>(R.id.countdown_tv_sure).performClick()
        assertEquals(listOf("A"), titles())
        assertEquals(1, rows().adapter!!.itemCount)
    }

    /** A day count across the change to summer time, which makes a day 23 hours. */
    @Test
    fun dayCountAcrossDaylightSaving() {
        val zone = TimeZone.getDefault()
        // The default zone is set so that the app's date math uses a zone with summer time. The
        // finally block restores the previous zone even when an assertion fails.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        try {
            val ny = ZoneId.of("America/New_York")
            val today = LocalDate.now(ny)
            // the nearest date whose midnight lies a whole number of days less one hour from today's
            val target = (1..400L).flatMap { listOf(today.plusDays(it), today.minusDays(it)) }
                .first { abs(Duration.between(today.atStartOfDay(ny), it.atStartOfDay(ny)).toHours() % 24) == 23L }
            // The expected text counts calendar days. For example, ten days across the spring
            // change span 239 hours, and the row must still read 10天.
            tabWith(CountdownBean(1, "A", target.year, target.monthValue, target.dayOfMonth, "事件"))
            assertEquals("${abs(ChronoUnit.DAYS.between(today, target))}天", row(0, R.id.mOptionTimeTv).text.toString())
        } finally {
            TimeZone.setDefault(zone)
        }
    }

    /** Closing the screen stops the banner's countdown. */
    @Test
    fun closedTabStopsTheBannerCountdown() {
        tabWith(bean(1, "A", 1))
        val time = view<TextView>(R.id.countdown_tv_countdown_time)
        // After destroy, three seconds of main-looper time pass. If the text is unchanged, no tick
        // updated the banner after the screen closed.
        tab.pause().stop().destroy()
        val shown = time.text.toString()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertEquals(shown, time.text.toString())
    }
}
