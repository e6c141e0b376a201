/*
 * Lets the user pick one of five fixed labels from a wheel that starts at the passed-in incident,
 * and reports the choice to an optional listener on confirm. The wheel callback keeps
 * selectedIncident current, confirm hands that value over and dismisses, and cancel only
 * dismisses.
 */
package app.core.ui.screen.feature.dialog.countdown

import android.app.Activity
import android.view.View
import app.core.ui.view.dialog.common.base.BaseDialog
import com.milavan.hzsc.camera.R
import com.milavan.hzsc.camera.feature.countdown.view.WheelView
import com.milavan.hzsc.camera.feature.imagetools.round.RoundTextView

class IncidentDialog constructor(activity: Activity, val incident: String) :
    BaseDialog(activity) {
    var items: MutableList<String> = mutableListOf("事件", "生日", "纪念日", "节日", "工作")
    /**
     * Starts as the passed value, so confirming without scrolling returns it even when it is not
     * among items.
     */
    var selectedIncident: String = incident
    var listener: OnConfirmListener? = null

    // layout resource id
    val layoutResId: Int = 2131492929

    override fun getWidthRatio(): Float = 0.8f

    override fun getLayoutId(): Int = layoutResId

    interface OnConfirmListener {
        fun onConfirm(incident: String)
    }


    override fun initView() {
        findViewById<WheelView>(R.id.countdown_scroll_incident_select).items = items
        // Compares the incident text with each label; when nothing matches, no selection is set
        // here.
        for (i in 0 until items.size) {
            if (items[i] == incident) findViewById<WheelView>(R.id.countdown_scroll_incident_select).selection =
                i
        }
        findViewById<WheelView>(R.id.countdown_scroll_incident_select).setOnWheelViewListener(object : WheelView.OnWheelViewListener{
            override fun onSelected(selectedIndex: Int, item: String) {
                selectedIncident = item
            }
        })
        findViewById<RoundTextView>(R.id.countdown_tv_select_sure).setOnClickListener { onSureClick(it) }
        findViewById<RoundTextView>(R.id.countdown_tv_select_cancel).setOnClickListener { onCancelClick(it) }
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    private fun onSureClick(view: View) {

        listener?.onConfirm(selectedIncident)
        dismiss()
    }
}
