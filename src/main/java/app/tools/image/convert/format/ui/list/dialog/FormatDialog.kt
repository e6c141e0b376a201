/*
 * Shows a dialog for choosing a target image format, with one radio button hidden to match the
 * source format passed in. Each option's click handler stores that button's trimmed label in
 * selectedFormat and clears the check in one of the two radio groups. Confirm passes the stored
 * label to the listener and dismisses the dialog, but only once an option has been clicked. Cancel
 * dismisses without notifying anyone.
 */
package app.tools.image.convert.format.ui.list.dialog;

import android.content.Context
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import app.core.ui.view.dialog.common.base.BaseDialog
import com.milavan.hzsc.camera.R
import common.util.AppInfo
import java.util.Locale

/**
 * 转换格式弹框
 */
class FormatDialog(context: Context, val format: String?) : BaseDialog(context) {
    /**
     * Stays empty until an option is clicked, and confirm refuses to proceed while it is empty; it
     * holds the label text shown to the user, not a fixed format key.
     */
    var selectedFormat: String = ""
    override fun getLayoutId() : Int {
        // layout resource id
        return 2131492933
    }
    /**
     * The source format is lowercased with Locale.ROOT, so "JPEG", "jpeg" and "jpg" all hide
     * rb_jpg; a null or unlisted format hides no button.
     */
    override fun initView() {
        findViewById<TextView>(R.id.tv_title).text = "目标格式"
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { onCancelClick(it) }

        // the source format is not offered as a target
        when (format?.lowercase(Locale.ROOT)) {
            "jpeg", "jpg" -> findViewById<RadioButton>(R.id.rb_jpg).visibility = View.GONE
            "png" -> findViewById<RadioButton>(R.id.rb_png).visibility = View.GONE
            "bmp" -> findViewById<RadioButton>(R.id.rb_bmp).visibility = View.GONE
            "heic" -> findViewById<RadioButton>(R.id.rb_heic).visibility = View.GONE
            "gif" -> findViewById<RadioButton>(R.id.rb_gif).visibility = View.GONE
            "webp" -> findViewById<RadioButton>(R.id.rb_webp).visibility = View.GONE
        }

        findViewById<RadioButton>(R.id.rb_auto).setOnClickListener { onAutoClick(it) }
        findViewById<RadioButton>(R.id.rb_jpg).setOnClickListener { onJpgClick(it) }
        findViewById<RadioButton>(R.id.rb_png).setOnClickListener { onPngClick(it) }
        findViewById<RadioButton>(R.id.rb_bmp).setOnClickListener { onBmpClick(it) }
        findViewById<RadioButton>(R.id.rb_webp).setOnClickListener { onWebpClick(it) }
        findViewById<RadioButton>(R.id.rb_heic).setOnClickListener { onHeicClick(it) }
        findViewById<RadioButton>(R.id.rb_gif).setOnClickListener { onGifClick(it) }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {  onConfirmClick(it) }
    }
    override fun getWidthRatio(): Float {
        return 0.8f
    }

    /**
     * When null, confirm still dismisses the dialog, but no one receives the choice.
     */
    var listener: OnFormatSelectedListener? = null

    // each option clears the check of the other radio group
    private fun onAutoClick(view: View?) {
        // Auto, HEIC and GIF clear rg_format_one, while JPG, PNG, BMP and WebP clear
        // rg_format_two, so a pick in one group removes a check left in the other; a label such as
        // " PNG " is stored as "PNG".
        selectedFormat = findViewById<RadioButton>(R.id.rb_auto).text.toString().trim()
        findViewById<RadioGroup>(R.id.rg_format_one).clearCheck()
    }

    private fun onJpgClick(view: View?) {
        selectedFormat = findViewById<RadioButton>(R.id.rb_jpg).text.toString().trim()
        findViewById<RadioGroup>(R.id.rg_format_two).clearCheck()
    }

    private fun onPngClick(view: View?) {
        selectedFormat = findViewById<RadioButton>(R.id.rb_png).text.toString().trim()
        findViewById<RadioGroup>(R.id.rg_format_two).clearCheck()
    }

    private fun onBmpClick(view: View?) {
        selectedFormat = findViewById<RadioButton>(R.id.rb_bmp).text.toString().trim()
        findViewById<RadioGroup>(R.id.rg_format_two).clearCheck()
    }

    private fun onWebpClick(view: View?) {
        selectedFormat = findViewById<RadioButton>(R.id.rb_webp).text.toString().trim()
        findViewById<RadioGroup>(R.id.rg_format_two).clearCheck()
    }

    private fun onHeicClick(view: View?) {
        selectedFormat = findViewById<RadioButton>(R.id.rb_heic).text.toString().trim()
        findViewById<RadioGroup>(R.id.rg_format_one).clearCheck()
    }

    private fun onGifClick(view: View?) {
        selectedFormat = findViewById<RadioButton>(R.id.rb_gif).text.toString().trim()
        findViewById<RadioGroup>(R.id.rg_format_one).clearCheck()
    }

    /**
     * An empty selection only shows a toast and leaves the dialog open, so the user can still
     * pick; otherwise the listener is told before dismiss runs.
     */
    private fun onConfirmClick(view: View?) {
        if (selectedFormat.isEmpty()) {
            AppInfo.showToast("请选择转换格式")
        } else {
            listener?.onFormatSelected(selectedFormat)
            dismiss()
        }
    }
    /**
     * Leaves selectedFormat as it is and never calls the listener.
     */
    private fun onCancelClick(view: View?) {
        dismiss()
    }


    /**
     * Called at most once per confirm, with the non-empty trimmed label, before the dialog is
     * dismissed.
     */
    interface OnFormatSelectedListener {
        fun onFormatSelected(selectedFormat: String)
    }
}
