/*
 * Shows a year, month and day wheel whose picks live in selectedYear, selectedMonth and
 * selectedDay. initView fills the year and month wheels from those fields. Each year or month
 * change then calls fillDays, so the day wheel always matches that month's length. Confirm passes
 * the three fields to listener and cancel only dismisses, so listener must be set before confirm
 * to receive anything.
 */
package app.core.ui.screen.feature.dialog.countdown

import android.app.Activity
import android.widget.TextView
import app.core.ui.view.dialog.common.base.BaseDialog
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.countdown.view.WheelView
import java.util.Calendar

/**
 * Date picker for a countdown: year, month and day wheels. Starts at the given date, or today
 * when a part is 0; sure reports the picked date with a 1-based month.
 */
class DateSelectDialog(activity: Activity, year: Int, month: Int, day: Int) : BaseDialog(activity) {
    var listener: OnDateSetListener? = null

    private val today = Calendar.getInstance()
    /**
     * The range is inclusive: if the current year is Y, the list holds Y-50 through Y+50, which is
     * 101 entries.
     */
    private val years = (today[Calendar.YEAR] - 50..today[Calendar.YEAR] + 50).toList()
    private var selectedYear = if (year == 0) today[Calendar.YEAR] else year
    /**
     * Calendar.MONTH counts from 0, so adding 1 keeps selectedMonth 1-based, matching the wheel
     * labels and the value sent to the listener.
     */
    private var selectedMonth = if (month == 0) today[Calendar.MONTH] + 1 else month
    private var selectedDay = if (day == 0) today[Calendar.DAY_OF_MONTH] else day

    interface OnDateSetListener {
        fun onDateSet(year: Int, month: Int, day: Int)
    }

    override fun getWidthRatio(): Float = 0.8f

    override fun getLayoutId(): Int = R.layout.dialog_countdown_date

    override fun initView() {
        val yearWheel = findViewById<WheelView>(R.id.countdown_wheel_year)
        val monthWheel = findViewById<WheelView>(R.id.countdown_wheel_month)
        yearWheel.items = years.map { "${it}年" }.toMutableList()
        // indexOf gives -1 for a year outside the list, which becomes index 0. selectedYear still
        // keeps the passed year until the wheel is scrolled.
        yearWheel.selection = years.indexOf(selectedYear).coerceAtLeast(0)
        monthWheel.items = (1..12).map { "${it}月" }.toMutableList()
        monthWheel.selection = selectedMonth - 1
        // Runs after both fields are settled because it reads selectedYear and selectedMonth.
        fillDays()
        yearWheel.setOnWheelViewListener(object : WheelView.OnWheelViewListener {
            override fun onSelected(selectedIndex: Int, item: String) {
                selectedYear = years[selectedIndex]
                fillDays()
            }
        })
        monthWheel.setOnWheelViewListener(object : WheelView.OnWheelViewListener {
            override fun onSelected(selectedIndex: Int, item: String) {
                selectedMonth = selectedIndex + 1
                fillDays()
            }
        })
        findViewById<WheelView>(R.id.countdown_wheel_day).setOnWheelViewListener(object : WheelView.OnWheelViewListener {
            override fun onSelected(selectedIndex: Int, item: String) {
                // Index 0 is day 1. No clamping is needed because the wheel only offers days that
                // exist in the month.
                selectedDay = selectedIndex + 1
            }
        })
        findViewById<TextView>(R.id.countdown_tv_date_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.countdown_tv_date_sure).setOnClickListener {
            listener?.onDateSet(selectedYear, selectedMonth, selectedDay)
            dismiss()
        }
    }

    /** The day wheel holds the days of the picked month; a day past its end moves to the last one. */
    private fun fillDays() {
        // clear() drops the current time fields before setting day 1 of the chosen month, with the
        // month back to 0-based.
        val month = Calendar.getInstance().apply { clear(); set(selectedYear, selectedMonth - 1, 1) }
        val days = month.getActualMaximum(Calendar.DAY_OF_MONTH)
        // For example, day 31 followed by a switch to month 4 gives 30 days, so selectedDay
        // becomes 30 and selection index 29.
        selectedDay = selectedDay.coerceAtMost(days)
        val dayWheel = findViewById<WheelView>(R.id.countdown_wheel_day)
        dayWheel.items = (1..days).map { "${it}日" }.toMutableList()
        dayWheel.selection = selectedDay - 1
    }
}
