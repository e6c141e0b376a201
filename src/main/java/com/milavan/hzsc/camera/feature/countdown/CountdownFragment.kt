/*
 * Shows the saved countdown entries in a list that does not scroll by itself, and features the
 * first entry whose date is still ahead in a countdown header with its date and weekday. initFView
 * wires up the list, the throttled add button and the buttons inside each swipe row. Each action
 * that changes storage goes through the storage helpers and then calls refreshCountdowns, which
 * reads the stored list again and rebuilds every visible section from it. onResume also refreshes,
 * so changes saved while another screen was in front show up here. millisUntilDate and
 * getWeekDayFromDateStringNew turn an entry's year, month and day into the remaining time and a
 * weekday label.
 */
package com.milavan.hzsc.camera.feature.countdown

import android.annotation.SuppressLint
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.jakewharton.rxbinding.view.RxView
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.countdown.bean.CountdownBean
import com.milavan.hzsc.camera.feature.countdown.view.CountDownTextView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import ConfirmDialog.ConfirmDialog.ui.ui.base.base.BaseFragment
import app.client.camera.module.feature.countdown.adapter.CountdownAdapter
import app.client.camera.module.feature.countdown.storage.getCountdownList
import app.client.camera.module.feature.countdown.storage.removeCountdown
import app.client.camera.module.feature.countdown.storage.saveCountdownList
import app.core.ui.screen.feature.dialog.countdown.CountdownDeleteDialog
import app.camera.core.common.util.ClickActions
import com.milavan.hzsc.camera.utils.StatusBarUtils

class CountdownFragment : BaseFragment() {

    /**
     * Created in initFView; the ?. calls mean list updates and row closing are skipped while it is
     * still null.
     */
    private var countdownAdapter: CountdownAdapter? = null

    override fun setLayoutResId(): Int {
        return R.layout.countdown_fragment
    }

    override fun initFView() {
        val topLayout = requireView().findViewById<RelativeLayout>(R.id.countdown_rl_top)
        StatusBarUtils.setTopPadding(requireActivity(), topLayout)
        val window = requireActivity().window
        // OR-ing the flag keeps any system UI flags already set and adds the light status bar
        // flag.
        window.decorView.systemUiVisibility =
            window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // With this layout manager the RecyclerView never scrolls vertically on its own.
        requireView().findViewById<RecyclerView>(R.id.countdown_rv_countdown).layoutManager =
            NonScrollingLayoutManager(context)
        countdownAdapter = CountdownAdapter()
        requireView().findViewById<RecyclerView>(R.id.countdown_rv_countdown).adapter =
            countdownAdapter
        val addView = requireView().findViewById<ImageView>(R.id.countdown_iv_add)
        val onEvent = object : ClickActions.OnEvent {
            override fun onEventClick() {
                // A fresh CountdownBean is passed here, whereas the edit action below passes the
                // tapped entry.
                AddCountdownActivity.launch(
                    requireActivity(),
                    CountdownBean()
                )
            }
        }
        // Ignore repeated clicks within two seconds
        RxView.clicks(addView)
            .throttleFirst(2L, TimeUnit.SECONDS)
            .subscribe { onEvent.onEventClick() }
        // The position is resolved against the adapter's current data, so the bean is the one
        // shown in the tapped row.
        countdownAdapter?.setOnItemChildClickListener { adapter, view, position ->
            val countdownBean = adapter.getItem(position) as CountdownBean
            when (view.id) {
                R.id.mCountdownTimeTv -> {
                    // Swipe view item closed
                    removeCountdown(countdownBean)
                    // The entry is inserted at index 0 of the list reloaded after removeCountdown, so
                    // it is saved as the first entry.
                    val countdownList: ArrayList<CountdownBean> = getCountdownList()
                    countdownList.add(0, countdownBean)
                    saveCountdownList(countdownList)
                    refreshCountdowns()
                    // Rows are keyed by the bean id as a string, so the same key still finds the
                    // row after the adapter data has been replaced.
                    countdownAdapter?.binderHelper?.closeLayout(countdownBean.id.toString())
                }

                R.id.mCountdownEditTv -> {
                    // Swipe view item closed
                    AddCountdownActivity.launch(
                        requireActivity(),
                        countdownBean
                    )
                    countdownAdapter?.binderHelper?.closeLayout(countdownBean.id.toString())
                }

                R.id.mCountdownDeleteTv -> {
                    // Swipe view item closed and removed
                    val deleteDialog =
                        CountdownDeleteDialog(requireActivity())
                    // Storage only changes inside onConfirm, so nothing is removed until the
                    // dialog reports a confirmation.
                    deleteDialog.listener = object : CountdownDeleteDialog.OnConfirmListener {
                        override fun onConfirm() {
                            removeCountdown(countdownBean)
                            refreshCountdowns()
                            countdownAdapter?.binderHelper?.closeLayout(countdownBean.id.toString())
                        }
                    }
                    deleteDialog.show()
                }
            }
        }
    }

    override fun initFData() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // Reads storage again each time the fragment comes back to the foreground.
        refreshCountdowns()
    }

    /**
     * Returns the milliseconds from now until local midnight at the start of the given day. For
     * example, at 10:00 with the next day's date, midnight is 14 hours away, which gives
     * 50,400,000. Today's date gives a negative value once midnight has passed, and a parse
     * failure gives 0.
     */
    fun millisUntilDate(dateString: String): Long {
        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
        return try {
            val date = dateFormat.parse(dateString)
            val calendar = Calendar.getInstance()
            // parse throws ParseException on bad input instead of returning null, and any
            // exception falls through to the catch, which returns 0.
            calendar.time = date!!
            // Pins the target to the first millisecond of that day.
            calendar[Calendar.HOUR_OF_DAY] = 0
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0
            val futureMillis = calendar.timeInMillis

            val currentMillis = System.currentTimeMillis()
            futureMillis - currentMillis
        } catch (e: Exception) {
            e.printStackTrace()
            0
        }
    }

    @SuppressLint("SetTextI18n")
    fun refreshCountdowns() {
        // Everything shown is derived from this fresh read, so the method can safely follow any
        // storage change.
        val newCos: MutableList<CountdownBean> = getCountdownList()
        if (newCos.isNotEmpty()) {
            requireView().findViewById<NestedScrollView>(R.id.countdown_ll_countdown).visibility =
                View.VISIBLE
            requireView().findViewById<FrameLayout>(R.id.countdown_ll_empty).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.countdown_rv_countdown).visibility =
                View.VISIBLE
            // The adapter receives every stored entry, past ones included; only the header below
            // is limited to upcoming dates.
            countdownAdapter?.setNewInstance(newCos)
            val objects = ArrayList<CountdownBean>()
            for (item in newCos) {
                // Keeps entries whose midnight is still ahead, and also entries whose date failed
                // to parse, since those yield 0. An entry dated today is therefore normally left
                // out.
                if (millisUntilDate("${item.mYear}-${item.mMonth}-${item.mDay}") >= 0) {
                    objects.add(item)
                }
            }
            if (objects.isNotEmpty()) {
                requireView().findViewById<FrameLayout>(R.id.countdown_tv_countdown_all).visibility =
                    View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.countdown_ll_countdown_date).visibility =
                    View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.countdown_ll_countdown_empty).visibility =
                    View.GONE
                // The featured entry is the first upcoming one in stored order, which is not
                // necessarily the nearest date.
                val countdownBean = objects[0]
                // Computed again rather than reused from the filter, so the duration is measured
                // from this moment.
                val millisUntilDate = millisUntilDate(
                    countdownBean.mYear.toString() + "-" + countdownBean.mMonth + "-" + countdownBean.mDay
                )
                requireView().findViewById<CountDownTextView>(R.id.countdown_tv_countdown_time)
                    .setCDownTextColor(
                        ContextCompat.getColor(
                            requireContext(),
                            R.color.color_000000
                        )
                    )
                requireView().findViewById<CountDownTextView>(R.id.countdown_tv_countdown_time)
                    .setCDownDuration(millisUntilDate)
                requireView().findViewById<TextView>(R.id.countdown_tv_countdown_date)
                    .setText(
                        countdownBean.mYear.toString() + "." + countdownBean.mMonth + "." + countdownBean.mDay + "  " + getWeekDayFromDateStringNew(
                            countdownBean.mYear,
                            countdownBean.mMonth,
                            countdownBean.mDay
                        )
                    )
            } else {
                // When every entry is past, the header parts and countdown_ll_countdown_empty are
                // all hidden, while the full list stays visible.
                requireView().findViewById<FrameLayout>(R.id.countdown_tv_countdown_all).visibility =
                    View.GONE
                requireView().findViewById<RelativeLayout>(R.id.countdown_ll_countdown_date).visibility =
                    View.GONE
                requireView().findViewById<LinearLayout>(R.id.countdown_ll_countdown_empty).visibility =
                    View.GONE
            }
        } else {
            // With no stored entries, the scroll container is hidden and countdown_ll_empty is
            // shown instead.
            requireView().findViewById<NestedScrollView>(R.id.countdown_ll_countdown).visibility =
                View.GONE
            requireView().findViewById<FrameLayout>(R.id.countdown_ll_empty).visibility =
                View.VISIBLE
        }
    }

    /**
     * 获取某一日期是星期几
     *
     * @param year  年
     * @param month 月
     * @param day   日
     * @return 星期几
     */
    private fun getWeekDayFromDateStringNew(year: Int, month: Int, day: Int): String? {
        // month is reused to hold the Calendar day-of-week constant after parsing, so the when
        // below matches SUNDAY through SATURDAY (1 to 7) rather than a month.
        var month = month
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        val c = Calendar.getInstance()
        try {
            c.time = sdf.parse(
                year.toString() + "-" + month + "-" + day
            )
            val dayOfWeek = c[Calendar.DAY_OF_WEEK]
            month = dayOfWeek
        } catch (e: ParseException) {
            e.printStackTrace()
            // An unparsable date gives an empty label, not null.
            return ""
        }
        var week: String? = null
        when (month) {
            Calendar.SUNDAY -> week = "周日"
            Calendar.MONDAY -> week = "周一"
            Calendar.TUESDAY -> week = "周二"
            Calendar.WEDNESDAY -> week = "周三"
            Calendar.THURSDAY -> week = "周四"
            Calendar.FRIDAY -> week = "周五"
            Calendar.SATURDAY -> week = "周六"
        }
        // Null only if the day-of-week value falls outside the seven constants.
        return week
    }
}
