/*
 * Activity that creates a new countdown record or edits an existing one. The companion `launch`
 * stores the bean in a static field before starting the activity, and `initD` reads it: an id of 0
 * means a new record, and any other value fills the form from the bean. The date and incident
 * dialogs write into the selected-value fields, and each title or date change recomputes whether
 * the save button is enabled. Saving checks the title and date, copies the values into the bean,
 * replaces any list entry with the same id and stores the list as JSON under "countdownList".
 */
package com.milavan.hzsc.camera.feature.countdown

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.google.gson.Gson
import com.jakewharton.rxbinding.view.RxView
import com.tencent.mmkv.MMKV
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.base.QTBaseActivity
import com.milavan.hzsc.camera.feature.countdown.bean.CountdownBean

import java.util.concurrent.TimeUnit

import common.util.AppInfo
import app.client.camera.module.feature.countdown.storage.getCountdownList
import app.core.ui.screen.feature.dialog.countdown.DateSelectDialog
import app.core.ui.screen.feature.dialog.countdown.IncidentDialog
import com.milavan.hzsc.camera.utils.StatusBarUtils

class AddCountdownActivity : QTBaseActivity() {

    /**
     * Id written into the bean on save. For a new record it is one above the highest id known in
     * storage or in the list.
     */
    var countdownId = 0
    /**
     * Zero here and in the next two fields means no date has been chosen. Both `isFormValid` and
     * `saveCountdown` treat any zero component as unselected.
     */
    var selectedYear = 0
    var selectedMonth = 0
    var selectedDay = 0
    /**
     * Default label that is kept until the incident dialog confirms a value.
     */
    var incident = "事件"

    override fun setLayoutId(): Int {
        return R.layout.layout_add_countdown
    }

    override fun initV(savedInstanceState: Bundle?) {
        val topBar = findViewById<RelativeLayout>(R.id.countdown_rl_top)
        StatusBarUtils.setTopPadding(this, topBar)
        StatusBarUtils.setLightStatusBar(this, true)
        findViewById<ImageView>(R.id.countdown_iv_back)
            .setOnClickListener { onBackClick(it) }

        // `throttleFirst` drops further taps for 2 seconds after the first one, so a quick double
        // tap opens only one dialog.
        RxView.clicks(findViewById<TextView>(R.id.countdown_tv_date))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                // The dialog is seeded with the current selection, which is all zeros before the
                // first pick.
                val dialog = DateSelectDialog(this, selectedYear, selectedMonth, selectedDay)
                dialog.listener = object : DateSelectDialog.OnDateSetListener {
                    override fun onDateSet(year: Int, month: Int, day: Int) {
                        this@AddCountdownActivity.selectedYear = year
                        this@AddCountdownActivity.selectedMonth = month
                        this@AddCountdownActivity.selectedDay = day
                        // Shown as year.month.day with no zero padding.
                        findViewById<TextView>(R.id.countdown_tv_date).text =
                            "${this@AddCountdownActivity.selectedYear}.${this@AddCountdownActivity.selectedMonth}.${this@AddCountdownActivity.selectedDay}"
                        // The save button depends on both the title and the date, so it is
                        // re-evaluated here as well as in the title watcher.
                        findViewById<TextView>(R.id.countdown_iv_save).isEnabled =
                            isFormValid()
                    }

                }
                dialog.show()
            }

        RxView.clicks(findViewById<TextView>(R.id.countdown_tv_incident))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                val dialog = IncidentDialog(this, incident)
                dialog.listener = object : IncidentDialog.OnConfirmListener {
                    override fun onConfirm(incident: String) {
                        this@AddCountdownActivity.incident = incident
                        findViewById<TextView>(R.id.countdown_tv_incident).text =
                            this@AddCountdownActivity.incident
                    }
                }
                dialog.show()
            }

        // The same 2-second throttle keeps a double tap from running `saveCountdown` twice.
        RxView.clicks(findViewById<TextView>(R.id.countdown_iv_save))
            .throttleFirst(2, TimeUnit.SECONDS)
            .subscribe {
                saveCountdown()
            }

        findViewById<EditText>(R.id.countdown_edt_title)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                // `isFormValid` checks the untrimmed text, so a title of only spaces enables the
                // button. `saveCountdown` still rejects that title after trimming.
                override fun afterTextChanged(s: Editable?) {

                    findViewById<TextView>(R.id.countdown_iv_save)
                        .isEnabled =
                        isFormValid()
                }

            })
    }

    override fun initD() {
        // If no bean was passed, `null == 0` is false and the edit branch runs with every field at
        // its default.
        if (editingCountdown?.id == 0) {
            val maxId = MMKV.defaultMMKV().decodeInt("countdown_id")
            // An empty list gives `maxOfOrNull` null, which becomes 0. Example: a stored id of 4
            // and a list maximum of 7 give max(4, 7) + 1 = 8.
            countdownId = maxId.coerceAtLeast(getCountdownList().maxOfOrNull { it.id } ?: 0) + 1
            // 新建事件
            findViewById<TextView>(R.id.countdown_tv_title).text = "新建事件"
            findViewById<TextView>(R.id.countdown_tv_date).text = "请选择日期"
        } else {
            // 事件详情
            countdownId = editingCountdown?.id ?: 0
            selectedYear = editingCountdown?.mYear ?: 0
            selectedMonth = editingCountdown?.mMonth ?: 0
            selectedDay = editingCountdown?.mDay ?: 0
            incident = editingCountdown?.mIncident ?: "事件"
            findViewById<TextView>(R.id.countdown_tv_title).text = "事件详情"
            // A null title passed to `setText` leaves the field empty.
            findViewById<EditText>(R.id.countdown_edt_title).setText(
                editingCountdown?.title ?: null
            )
            findViewById<TextView>(R.id.countdown_tv_date).text =
                "${selectedYear}.${selectedMonth}.${selectedDay}"
            findViewById<TextView>(R.id.countdown_tv_incident).text = incident
        }
    }

    private fun saveCountdown() {
        val title = findViewById<EditText>(R.id.countdown_edt_title)
            .text.toString().trim()
        // Validation happens in order: title first, then date. Each failure shows a toast and
        // keeps the screen open.
        if (title.isEmpty()) {
            AppInfo.showToast("请输入标题")
            return
        }

        // 保存
        if (selectedYear == 0 || selectedMonth == 0 || selectedDay == 0) {
            AppInfo.showToast("请选择日期")
            return
        }
        // Records the id just used, so the next new record computes a higher one.
        AppInfo.putInt("countdown_id", countdownId)
        // Mutates the shared static bean in place. The caller's object therefore sees these values
        // too.
        editingCountdown?.id = countdownId
        editingCountdown?.title = title
        editingCountdown?.mYear = selectedYear
        editingCountdown?.mMonth = selectedMonth
        editingCountdown?.mDay = selectedDay
        editingCountdown?.mIncident = incident
        editingCountdown
            ?.let {
                val countdownList = getCountdownList()
                // Removes every entry whose id matches, then appends the bean. An edited record
                // therefore moves to the end of the list.
                val iterator = countdownList.iterator()
                while (iterator.hasNext()) {
                    if (iterator.next().id == it.id) {
                        iterator.remove()
                    }
                }
                countdownList.add(it)
                // 保存list
                if (countdownList.isEmpty()) {
                    AppInfo.putString("countdownList", "")
                } else {
                    AppInfo.putString(
                        "countdownList",
                        Gson().toJson(countdownList)
                    )
                }
            }
        // Reached only when both checks pass; a null bean still closes the screen without writing
        // the list.
        finish()
    }

    private fun onBackClick(view: View) {
        finish()
    }

    companion object {
        fun launch(activity: Activity, countdownBean: CountdownBean) {
            // Must be set before `startActivity`, because `initD` and `saveCountdown` read this
            // field, not the intent.
            editingCountdown = countdownBean
            activity.startActivity(Intent(activity, AddCountdownActivity::class.java))
        }

        private var editingCountdown: CountdownBean? = null
    }

    /**
     * The save button is enabled only when the title is non-empty and all three date parts are
     * non-zero.
     */
    fun isFormValid(): Boolean {
        val title =
            findViewById<EditText>(R.id.countdown_edt_title).text
        val titleFilled = title.isNotEmpty()
        val dateSelected = selectedYear != 0 && selectedMonth != 0 && selectedDay != 0
        return titleFilled && dateSelected
    }

}
